/*
 * Shows a toast through the process-wide AppContext.mMainContext, so callers need no Context of
 * their own.
 */
package com.bramezo.ui.dialog;

import android.widget.Toast;

import com.bramezo.sdk.app.AppContext;

public class CustomToast {
    public static void show(String msg, int duration) {
        Toast.makeText(AppContext.mMainContext, msg, duration).show();
    }
}
