/*
 * Application subclass whose onCreate(Context) only forwards to BaseApplication and adds no setup
 * of its own.
 */
package com.lanrato.riversdk.games37;

import android.content.Context;

import com.lanrato.riversdk.core.api.BaseApplication;

public class Games37Application extends BaseApplication {

    public static final String TAG = "Games37Application";

    public void onCreate(Context context){
        super.onCreate(context);
    }

}
