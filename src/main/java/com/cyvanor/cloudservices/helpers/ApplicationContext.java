package com.cyvanor.cloudservices.helpers;

import android.content.Context;

/**
 * Holds the context the first screen hands over, for the helpers that have none (preferences,
 * assets, toasts, dialogs).
 */
public class ApplicationContext {
    private static final ApplicationContext INSTANCE = new ApplicationContext();
    private Context context;

    private ApplicationContext() {}

    public static ApplicationContext getInstance() {
        return INSTANCE;
    }

    /** Keeps the context as given: dialogs need the activity's. */
    public void init(Context context) {
        this.context = context;
    }

    public static Context get() {
        return INSTANCE.context;
    }
}
