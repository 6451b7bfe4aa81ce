package com.ixvonex.extractor.dex.core.util;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * The application context of the process the plug-in runs in. The host may hand it over with
 * {@link #init(Context)}; otherwise it is taken from {@code ActivityThread.currentApplication()}.
 */
public final class AppContext {
    private static volatile Context context;

    private AppContext() {
    }

    public static void init(Context ctx) {
        if (ctx != null) {
            Context app = ctx.getApplicationContext();
            context = app != null ? app : ctx;
        }
    }

    /**
     * The context given to {@link #init}, else the process's current application (found by
     * reflection on each call, so a replaced application is seen), or null when there is none.
     */
    public static Context getContext() {
        Context ctx = context;
        return ctx != null ? ctx : currentApplication();
    }

    private static Application currentApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            return (Application) method.invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
