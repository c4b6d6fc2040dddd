/*
 * Application class that runs the parent's base-context setup first and then installs MultiDex, so
 * classes in secondary dex files can load.
 */
package com.lanrato.sdkjc;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;

/**
 * 在 RiverSDKApplication 基础上安装 MultiDex
 */
public  class SqMultiDexApplication extends RiverSDKApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
