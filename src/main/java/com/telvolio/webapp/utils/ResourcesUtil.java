/*
 * Looks up a mipmap resource id by name in the app's own package, using the name-based
 * getIdentifier lookup.
 */
package com.telvolio.webapp.utils;

import android.content.Context;

public class ResourcesUtil {

    /**
     * 按名称取 mipmap 资源 id，没有时为 0
     */
    public static int getMipmapId(Context context, String name) {
        return context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
    }
}
