package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Content view of a host activity, which builds it by reflection and forwards its lifecycle calls
 * and back presses to it.
 */
public abstract class IView extends FrameLayout {

    protected Activity mActivity;
    protected Bundle mBundle;

    public IView(Activity activity, Bundle bundle) {
        super(activity);
        mActivity = activity;
        mBundle = bundle;
    }

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Back press forwarded by the host; does nothing unless a view overrides it.
     */
    public void onBackPressed() {
    }
}
