/*
 * Static helpers that turn theme attributes and resource ids into usable values. They give a
 * color, a drawable or a resource id from a theme attribute, an android.resource URI from an id,
 * and an int array of resource ids from a typed array resource. Typed arrays are recycled after
 * reading.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.ArrayRes;
import androidx.annotation.AttrRes;
import androidx.core.content.ContextCompat;

public class ResourceUtils {

    public static int getAttrColor(Context ctx, @AttrRes int attr) {
        TypedArray a = ctx.obtainStyledAttributes(new int[]{attr});
        // White is returned when the attribute is unset or holds no color.
        int color = a.getColor(0/*index*/, Color.WHITE);
        a.recycle();
        return color;
    }

    public static Drawable getAttrDrawable(Context ctx, @AttrRes int attr) {
        // Depends on the attribute resolving to a resource id; a literal value gives id 0.
        return ContextCompat.getDrawable(ctx, getAttrResourceId(ctx, attr));
    }

    /**
     * returns the resource id that the given theme attribute resolves to.
     */
    public static int getAttrResourceId(Context ctx, @AttrRes int attr) {
        return resolveAttrResourceId(ctx.getTheme(), attr);
    }

    public static String getResourceUri(Context context, int resId) {
        Resources res = context.getResources();
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + res.getResourcePackageName(resId) + '/' +
                res.getResourceTypeName(resId) + '/' + res.getResourceEntryName(resId);
    }

    public static int[] getResourceIds(Context context, @ArrayRes int arrayId) {
        TypedArray tArray = context.getResources().obtainTypedArray(arrayId);

        int[] ret = new int[tArray.length()];
        for (int i = 0; i < tArray.length(); i++) {
            // Entries that are not resource references become 0.
            ret[i] = tArray.getResourceId(i, 0);
        }
        tArray.recycle();

        return ret;
    }

    public static int resolveAttrResourceId(Resources.Theme theme, @AttrRes int attr) {
        TypedValue tv = new TypedValue();
        // Passing true follows reference chains to the final value; resourceId stays 0 when the
        // attribute holds a literal or does not resolve.
        theme.resolveAttribute(attr, tv, true);
        return tv.resourceId;
    }

}
