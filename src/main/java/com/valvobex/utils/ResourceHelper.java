/*
 * Resolves resource IDs in the app's own package from a type string and a name, and offers two
 * helpers that turn a string or color name into its value.
 */
package com.valvobex.utils;

import android.content.Context;

public class ResourceHelper {
    /**
     * Each type string maps to the resource type of the same name. An unrecognised type, or a name
     * that is not found, returns 0, because getIdentifier reports a miss as 0. The checks are
     * separate ifs, but at most one can match because each compares the whole string.
     */
    public static int getIdByName(Context context, String className, String name) {
        int identifier = 0;
        if ("layout".equals(className)) {
            identifier = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        }
        if ("drawable".equals(className)) {
            identifier = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            // A name missing from drawable is retried as mipmap; for example, a name that exists
            // only under mipmap returns the mipmap ID.
            if (identifier <= 0) {
                identifier = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
            }
        }
        if ("id".equals(className)) {
            identifier = context.getResources().getIdentifier(name, "id", context.getPackageName());
        }
        if ("style".equals(className)) {
            identifier = context.getResources().getIdentifier(name, "style", context.getPackageName());
        }
        if ("attr".equals(className)) {
            identifier = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        }
        if ("styleable".equals(className)) {
            identifier = context.getResources().getIdentifier(name, "styleable", context.getPackageName());
        }
        if ("string".equals(className)) {
            identifier = context.getResources().getIdentifier(name, "string", context.getPackageName());
        }
        if ("color".equals(className)) {
            identifier = context.getResources().getIdentifier(name, "color", context.getPackageName());
        }
        if ("dimen".equals(className)) {
            identifier = context.getResources().getIdentifier(name, "dimen", context.getPackageName());
        }
        if ("raw".equals(className)) {
            identifier = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        }
        return identifier;
    }

    public static String getStringById(Context context, String name) {
        // An unknown name yields ID 0, which getString rejects with Resources.NotFoundException;
        // getColorById fails the same way.
        return context.getString(getIdByName(context, "string", name));
    }

    public static int getColorById(Context context, String name) {
        return context.getResources().getColor(getIdByName(context, "color", name));
    }
}
