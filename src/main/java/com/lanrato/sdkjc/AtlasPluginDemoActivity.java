package com.lanrato.sdkjc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvelor.mysdk.UnityPlayer1;
import com.alvelor.mysdk.UnitySplashSDK;
import com.lanrato.riversdk.games37.firebase.Games37FirebaseManager;

/**
 * The activity the game runs in: it shows the engine's view with the splash on top, starts the
 * SDK through SqUtil and forwards its lifecycle and activity results.
 */
public class AtlasPluginDemoActivity extends Activity {

    public static final String TAG = "AtlasPluginDemo";

    protected UnityPlayer1 mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer1(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        UnitySplashSDK.getInstance().onCreate(mUnityPlayer, savedInstanceState);
        SqUtil.Init(this);
    }

    /**
     * A tapped notification reaches the running game here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Games37FirebaseManager.getInstance().onNotificationClick(intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        SqUtil.RewardOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SqUtil.RewardOnPause();
    }

    @Override
    protected void onDestroy() {
        SqUtil.RewardOnDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SqUtil.riverSDKApi.onActivityResult(this, requestCode, resultCode, data);
    }
}
