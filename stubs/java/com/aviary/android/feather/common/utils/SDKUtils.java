// Stand-in for com.aviary.android.feather.common.utils.SDKUtils (Aviary photo-editor SDK), which is
// not served: getApiKey reads the app's string resource aviary_api_key.
package com.aviary.android.feather.common.utils;

import android.content.Context;

public class SDKUtils {

    public static String getApiKey(Context context) {
        return context.getString(context.getResources().getIdentifier("aviary_api_key", "string",
                context.getPackageName()));
    }
}
