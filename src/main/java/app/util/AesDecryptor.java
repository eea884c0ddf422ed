/*
 * Decrypts Base64 text with AES through a lazily created shared instance. decrypt builds a key
 * from the ENCRYPTION_KEY constant, asks Cipher for the transformation assembled from three
 * fields, decodes the input and turns the plaintext bytes into a trimmed string. Crypto failures
 * are swallowed, so callers get an empty string rather than an exception.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    private String encryptionAlgorithm ="AES";
    private String encryptionMode="/ECB";
    private String paddingMode="/NoPadding";
    private String TAG=AesDecryptor.class.getName();

    public static AesDecryptor singleton;
    private static final String ENCRYPTION_KEY = "YOUR_ENCRYPTION_KEY";
    private static final int ENCRYPTION_KEY_LENGTH = 256;
    private static final String ENCRYPTION_TYPE = "aes";
    private static final String ENCRYPTION_CIPHER_MODE = "ecb";
    private static final int ENCRYPTION_PADDING_SCHEME = 0;

    private AesDecryptor() {
    }

    public static AesDecryptor getInstance() {
        if (singleton == null) {
            singleton = new AesDecryptor();
        }
        return singleton;
    }

    /**
     * Concatenates the three fields into "AES/ECB/NoPadding", the form Cipher.getInstance expects;
     * each mode field carries its own leading slash.
     */
    private String getAlgorithmString(){
        return encryptionAlgorithm+encryptionMode+paddingMode;
    }


    /**
     * Only the five checked crypto exceptions are caught; invalid Base64 (IllegalArgumentException
     * from Base64.decode) and a null argument still propagate to the caller.
     */
    public String decrypt(String encrypted) {
        byte[] decryptedBytes = null;
        String result="";
        // getBytes() uses the platform default charset; AES accepts only 16, 24 or 32 key bytes,
        // otherwise init throws InvalidKeyException and the result stays "".
        SecretKeySpec aesKey = new SecretKeySpec(ENCRYPTION_KEY.getBytes(), encryptionAlgorithm);
        try {
            Cipher cipher = Cipher.getInstance(getAlgorithmString());
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            decryptedBytes = cipher.doFinal(Base64.decode(encrypted.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT));
            // trim() strips leading and trailing characters at or below space, zero bytes
            // included, so filler that brought the plaintext up to a whole block does not reach
            // the caller.
            result=new String(decryptedBytes).trim();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return result;
    }


}
