package com.android.pc.ioc.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.android.pc.ioc.view.PullToRefreshManager;
import com.android.pc.util.Handler_Inject;

/*
 * Replacement for the com.android.pc.ioc injection framework, which no registry serves:
 * only the members that this app uses, doing their work by reflection.
 */
public class Ioc {

    private static final Ioc IOC = new Ioc();
    private Application application;

    public static Ioc getIoc() {
        return IOC;
    }

    public Application getApplication() {
        return application;
    }

    /** From now on every Activity is injected while it is created. */
    public void init(Application app) {
        if (application == app) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            /** After the whole onCreate, so that a FragmentActivity's fragments can be created. */
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                Handler_Inject.injectActivity(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                PullToRefreshManager.getInstance().showing(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
