package com.ixvonex.extractor.dex.core.util;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

/**
 * The application context of the process the plug-in runs in, taken from
 * {@code ActivityThread.currentApplication()}.
 */
public final class AppContext {

    private AppContext() {
    }

    /**
     * The process's current application (found by reflection on each call, so a replaced
     * application is seen), or null when there is none.
     */
    public static Context getContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            return (Application) method.invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }
}
