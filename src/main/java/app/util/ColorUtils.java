/*
 * Colour helpers on packed ARGB ints: alpha replacement or scaling, a background colour taken from
 * a bitmap's vibrant Palette swatch with black as fallback, and a centred square crop for artwork.
 */
package app.util;

import androidx.palette.graphics.Palette;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorUtils {

    public static int adjustAlphaInt(int color,int alpha){
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color,alpha);
    }

    /**
     * Scales the existing alpha and keeps RGB; keep factor within 0..1 so alpha stays in 0..255.
     * Example: alpha 255 × 0.5 = 127.5, rounded to 128.
     */
    public static int adjustAlphaFloat(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

    public static int adjustAlphaFloat(String color, float factor) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        int c=Color.parseColor(color);
        int alpha = Math.round(Color.alpha(c) * factor);
        int red = Color.red(c);
        int green = Color.green(c);
        int blue = Color.blue(c);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Any exception is printed and 0, fully transparent black, is returned. With no vibrant swatch
     * and alpha 0.3 the result is black at round(76.5) = 77.
     */
    public static int createFadedBackgroundColorFromBitmap(Bitmap bitmap, float alpha) {
        try {

            int background;
            Palette.Swatch swatch = Palette.from(bitmap).generate().getVibrantSwatch();
            if (swatch != null) {
                background = swatch.getRgb();
            } else {
                background = android.graphics.Color.BLACK;
            }
            int red = Color.red(background);
            int green = Color.green(background);
            int blue = Color.blue(background);
            return Color.argb(Math.round(Color.alpha(background) * alpha), red, green, blue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int createBackgroundColorFromBitmap(Bitmap bitmap) {
        int background;
        Palette.Swatch swatch = Palette.from(bitmap).generate().getVibrantSwatch();
        if (swatch != null) {
            background = swatch.getRgb();
        } else {
            background = android.graphics.Color.BLACK;
        }

        return background;
    }


    /**
     * Cuts the largest centred square: for 400×300, x = 200 − 150 = 50, giving a 300×300 square
     * from (50,0); a square input comes back whole from (0,0).
     */
    public static Bitmap cropAlbumArt(Bitmap art) {
        int w = art.getWidth();
        int h = art.getHeight();

        if (w >= h) {
            return Bitmap.createBitmap(
                    art,
                    w / 2 - h / 2,
                    0,
                    h,
                    h
            );
        } else {
            return Bitmap.createBitmap(
                    art,
                    0,
                    h / 2 - w / 2,
                    w,
                    w
            );
        }
    }
}
