package com.lanrato.riversdk.core;

import android.app.Application;

import com.lanrato.riversdk.games37.Games37Application;

/**
 * The application the SDK needs: it runs the Games37 set-up once per process.
 */
public class RiverSDKApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        new Games37Application().onCreate(this);
    }
}
