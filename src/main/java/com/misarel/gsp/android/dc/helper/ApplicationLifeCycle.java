/*
 * Follows the app's activities and tells its listeners when the app comes to the foreground (the
 * first activity starts) and goes to the background (the last started activity stops).
 */
package com.misarel.gsp.android.dc.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.misarel.gsp.android.BasicEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApplicationLifeCycle implements Application.ActivityLifecycleCallbacks {

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private int startedActivities = 0;

    public ApplicationLifeCycle() {
    }

    /**
     * Registers the environment's own instance with app, so the object BasicEnvironment holds is
     * the one that hears the activities.
     */
    public static ApplicationLifeCycle get(Application app) {
        ApplicationLifeCycle lifeCycle = BasicEnvironment.getInstance().getApplicationLifeCycle();
        app.registerActivityLifecycleCallbacks(lifeCycle);
        return lifeCycle;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (++startedActivities == 1) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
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

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }
}
