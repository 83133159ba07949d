package com.ps.theme.pro;

import android.app.Application;
import android.content.Context;

import ad.policy.AdEventTracker;
import ad.policy.SdkInitializer;

/**
 * The application. It keeps its own context for the code that has no other.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before SdkInitializer runs, so the code it calls can already use getContext.
        instance = this;
        SdkInitializer.initialize(this);
        SdkInitializer.setEventListener(AdEventTracker.getInstance());
    }

    public static Context getContext() {
        // Valid only after onCreate; before that, instance is null.
        return instance.getApplicationContext();
    }

    public static Context getInstance() {
        return instance;
    }
}
