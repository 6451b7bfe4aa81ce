/*
 * Counts started activities to turn per-activity start and stop callbacks into app-wide foreground
 * and background events. The single shared instance holds the count and the listener list. The
 * count changes under the instance lock, and listeners are called outside it.
 */
package com.ixvonex.extractor.dex.core.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground (the first activity started) and goes to
 * the background (the last started activity stopped). Register it once with
 * {@link Application#registerActivityLifecycleCallbacks}.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    public interface ActivityListener {
        void onForeground(Activity activity);

        void onBackground(Activity activity);
    }

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final List<ActivityListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Counts activities started but not yet stopped; if one activity starts before another stops,
     * the count goes 1, 2, 1 and neither event fires.
     */
    private int startedCount = 0;

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public boolean contains(ActivityListener listener) {
        return listener != null && listeners.contains(listener);
    }

    public void addListener(ActivityListener listener) {
        // A listener added twice is kept once, so each event reaches it once; the copy-on-write
        // list lets a dispatch loop run while listeners are added.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean foreground;
        synchronized (this) {
            // Only the start that takes the count from 0 to 1 reports foreground.
            foreground = startedCount++ == 0;
        }
        if (foreground) {
            for (ActivityListener listener : listeners) {
                listener.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean background;
        synchronized (this) {
            // A stop with no counted start is ignored, so the count never drops below zero.
            if (startedCount == 0) {
                return;
            }
            background = --startedCount == 0;
        }
        if (background) {
            for (ActivityListener listener : listeners) {
                listener.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
