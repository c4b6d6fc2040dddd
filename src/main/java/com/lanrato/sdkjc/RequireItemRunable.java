/*
 * Carries a string list given at construction; when run, it logs and passes that list to
 * SqUtil.uiRequireItemPrice.
 */
package com.lanrato.sdkjc;

import android.util.Log;

import java.util.List;

public class RequireItemRunable implements Runnable{

    private List<String> list;

    public RequireItemRunable(List<String> list){
        this.list = list;
    }

    @Override
    public void run() {
        Log.i(AtlasPluginDemoActivity.TAG, "RequireItemRunable run----------------");
        SqUtil.uiRequireItemPrice(list);
    }
}
