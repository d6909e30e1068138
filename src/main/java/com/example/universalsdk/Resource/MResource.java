/*
 * Resolves a resource id by type and name in the running app's package, returning 0 when nothing
 * matches.
 */
package com.example.universalsdk.Resource;

import android.content.Context;

public class MResource {
    //按名字取当前应用包里的资源id
    public static int getIdByName(Context context, String className, String name) {
        return context.getResources().getIdentifier(name, className, context.getPackageName());
    }
}
