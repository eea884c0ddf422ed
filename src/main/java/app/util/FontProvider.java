/*
 * Lazily loads three typefaces from the app's assets and caches each in this singleton, so each
 * file is read at most once; the Context from the first getInstance call is the one kept for asset
 * access.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontProvider {
    Context context;
    private static FontProvider fonts;

    private FontProvider(Context context) {
        this.context = context;

    }

    public static FontProvider getInstance(Context context) {
        if (fonts == null) {
            fonts = new FontProvider(context);
        }
        return fonts;
    }

    private Typeface romanFont;
    private Typeface thinFont;
    private Typeface lightFont;

    /**
     * A missing asset makes createFromAsset throw on first use; the field stays null, so the next
     * call tries again.
     */
    public Typeface getLightFont() {
        if (lightFont == null) {
            lightFont = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeueCyr-Light.otf");
        }
        return lightFont;
    }

    public Typeface getRomanFont() {
        if (romanFont == null) {
            romanFont = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeueCyr-Roman.otf");
        }
        return romanFont;
    }

    public Typeface getThinFont() {
        if (thinFont == null) {
            thinFont = Typeface.createFromAsset(context.getAssets(),
                    "fonts/HelveticaNeueCyr-Thin.otf");
        }
        return thinFont;
    }
}
