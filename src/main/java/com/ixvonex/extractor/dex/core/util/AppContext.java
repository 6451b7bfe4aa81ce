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
     * The application (an {@link Application} when found by reflection), or null when the process
     * has none yet. A null result is not remembered, so a later call looks again.
     */
    public static Context getContext() {
        Context ctx = context;
        if (ctx == null) {
            synchronized (AppContext.class) {
                if (context == null) {
                    context = currentApplication();
                }
                ctx = context;
            }
        }
        return ctx;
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
