package com.obrono.UI.Util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.aos.aosboxpro.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Toasts that may be shown from any thread: off the main thread they are posted to it.
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String sMessage) {
        show(context, sMessage, Toast.LENGTH_SHORT);
    }

    public static void show(final Context context, final String sMessage, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, sMessage, duration).show();
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, sMessage, duration).show();
            }
        });
    }

    public static void showGeneralEmpty(Context context) {
        show(context, R.string.field_required);
    }

    public static void showNoInternet(Context context) {
        show(context, R.string.restore_NoInternetConnection);
    }

    public static void showSnack(Activity activity, View view) {
        showSnack(activity, view, R.string.nothing_selected);
    }

    /**
     * A snackbar on the view, or a toast when there is no view.
     */
    public static void showSnack(Activity activity, View view, int resId) {
        if (view == null) {
            show(activity, resId);
        } else {
            Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
        }
    }
}
