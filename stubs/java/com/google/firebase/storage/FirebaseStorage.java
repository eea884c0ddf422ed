// Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage is not served): hands
// out references to files on a plain http(s) host, such as the stub server (stubserver.StubServer).
package com.google.firebase.storage;

import java.net.MalformedURLException;
import java.net.URL;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    /** Throws IllegalArgumentException for a URL that is not http(s) with a host, as the real one does for a URL it cannot take. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        URL url;
        try {
            url = new URL(fullUrl);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Not a storage URL: " + fullUrl, e);
        }
        if (!(url.getProtocol().equals("http") || url.getProtocol().equals("https")) || url.getHost().isEmpty())
            throw new IllegalArgumentException("Not a storage URL: " + fullUrl);
        return new StorageReference(url);
    }
}
