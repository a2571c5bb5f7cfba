package com.cyvanor.cloudservices.helpers;

import android.widget.Toast;

import com.cyvanor.cloudservices.R;

/**
 * Short toasts built on the application context and styled with the toast_info background.
 */
public class Toaster {

    public static void info(String string) {
        Toast toast = Toast.makeText(ApplicationContext.get(), string, Toast.LENGTH_SHORT);
        // Text toasts have no view from Android 11 on; they keep the system's background there.
        if (toast.getView() != null) toast.getView().setBackgroundResource(R.drawable.toast_info);
        toast.show();
    }

    public static void alert(String string) {

    }

    public static void error(String string) {

    }
}
