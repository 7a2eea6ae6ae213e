/*
 * Resolves resource ids by name, first asking the optional object in resolver and then falling
 * back to Resources.getIdentifier in the context's own package. resolver is untyped and is called
 * through reflection on a public getResId(Context, String, String) method, so any object with that
 * signature works. A failing reflective call is printed and falls through to the fallback.
 * getImageResId tries the drawable type and then mipmap.
 */
package com.bravavik.android.utils;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class ResourceUtils {
    public static Object resolver;

    /**
     * For example, if no drawable is found for "icon", the lookup returns 0 and the same name is
     * retried as a mipmap.
     */
    public static int getImageResId(Context context, String name) {
        int result = getResId(context, "drawable", name);
        if (result <= 0) {
            result = getResId(context, "mipmap", name);
        }

        return result;
    }

    /**
     * Returns 0 for a null context or an empty type or name. The fallback tries the exact name
     * first and then its lowercase form, for example "Logo" and then "logo", and logs to stderr if
     * both give 0.
     */
    public static int getResId(Context context, String resType, String name) {
        if (context == null || TextUtils.isEmpty(resType) || TextUtils.isEmpty(name)) {
            return 0;
        }

        int result = 0;
        if (resolver != null) {
            try {
                Class<?> clazz = resolver.getClass();
                Method method = clazz.getMethod("getResId", Context.class, String.class, String.class);
                method.setAccessible(true);
                // If the resolver returns null, unboxing throws a NullPointerException that the
                // catch absorbs, leaving result at 0.
                result = (Integer)method.invoke(resolver, context, resType, name);
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (result <= 0) {
            String packageName = context.getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                return result;
            }

            if (result <= 0) {
                result = context.getResources().getIdentifier(name, resType, packageName);
                if (result <= 0) {
                    result = context.getResources().getIdentifier(name.toLowerCase(), resType, packageName);
                }
            }

            if (result <= 0) {
                System.err.println("failed to parse " + resType + " resource \"" + name + "\"");
            }
        }

        return result;
    }
}
