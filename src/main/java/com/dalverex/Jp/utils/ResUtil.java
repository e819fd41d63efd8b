package com.dalverex.Jp.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The SDK has no R class; every resource is looked up by name in the host app's package.
 */
public class ResUtil {

    /**
     * Note the argument order: type first, then name. Returns 0 when there is no such resource.
     */
    public static int getId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, "layout", name);
    }

    /**
     * Returns "" when the string does not exist.
     */
    public static String getString(Context context, String name) {
        int id = getId(context, "string", name);
        return id == 0 ? "" : context.getString(id);
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getDrawable(getId(context, "drawable", name));
    }

    /**
     * Despite the name, returns the resolved ARGB colour, ready for setTextColor.
     */
    public static int getColorId(Context context, String name) {
        return context.getColor(getId(context, "color", name));
    }
}
