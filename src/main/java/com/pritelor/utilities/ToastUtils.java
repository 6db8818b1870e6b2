/*
 * Shows the given text as a long toast, so callers make one call with a context.
 */
package com.pritelor.utilities;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToastLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
