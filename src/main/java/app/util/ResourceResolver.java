/*
 * Turns resource names into ids and values from this app's own package, looking up drawables and
 * strings by name.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class ResourceResolver {
    Context context;

    public ResourceResolver(Context context) {
        this.context = context;
    }

    public Drawable getDrawable(String identifier) {
        int resourceId = getDrawableId(identifier);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(resourceId, null);
        } else {
            return context.getResources().getDrawable(resourceId);
        }
    }

    /**
     * getIdentifier returns 0 when no drawable has this name. getDrawable then throws for that id.
     */
    public int getDrawableId(String identifier) {
        return context.getResources().getIdentifier(identifier, AppConstants.ResourceNames.RES_DRAWABLE, context.getPackageName());
    }

    public String getString(String identifier) {
        int resourceId = getStringId(identifier);
        return context.getResources().getString(resourceId);
    }

    public int getStringId(String identifier) {
        return context.getResources().getIdentifier(identifier, AppConstants.ResourceNames.RES_STRING, context.getPackageName());
    }
}
