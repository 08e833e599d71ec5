/*
 * Loads the native fproxy library once, when this Application class is first initialized.
 */
package com.jalvator.fproxy.config;

import android.app.Application;

public class AppConfig extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    static {
        System.loadLibrary("fproxy");
    }
}
