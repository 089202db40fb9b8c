package com.lanvovex.go.fantasy;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application's context for the helpers that take none (DBHelper, VolleySingleton, Extra).
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }
}
