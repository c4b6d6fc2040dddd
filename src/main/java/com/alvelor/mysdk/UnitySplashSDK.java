/*
 * Shows a black splash layout over the UnityPlayer1 view and removes it on request. onCreate
 * stores the player and shows the splash, so it must run before either show or hide is used.
 * onHideSplash removes the view on the UI thread and clears bgView, which lets a later
 * onShowSplash add it again.
 */
package com.alvelor.mysdk;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.unity3d.player.UnityPlayer;

public class UnitySplashSDK {

  private static UnitySplashSDK mInstance;
  private View bgView = null;

  /**
   * Created on the first call, with a second null check inside the class lock so concurrent first
   * calls share one instance.
   */
  public static UnitySplashSDK getInstance(){
    if (null == mInstance) {
        synchronized (UnitySplashSDK.class) {
            if (null == mInstance) {
                mInstance = new UnitySplashSDK();
            }
        }
    }
    return mInstance;
  }

  private UnityPlayer1 mUnityPlayer = null;
  public void onCreate(UnityPlayer1 aUnityPlayer, Bundle savedInstanceState) {
      mUnityPlayer = aUnityPlayer;
      onShowSplash();
  }

  public void onShowSplash() {
      // A non-null bgView means the splash is already added, so repeated calls add nothing.
      if(bgView!=null) return;
      try {

        // Inflation or add failures are printed and logged, not thrown.
        bgView = LayoutInflater.from(UnityPlayer1.currentActivity).inflate(UnityPlayer1.getLayoutId(UnityPlayer1.currentActivity, "activity_splash"),null);
        bgView.setBackgroundColor(Color.parseColor("#000000"));
        mUnityPlayer.addView(bgView);
      } catch (Exception e) {
        e.printStackTrace();
        Log.i("Unity","[onShowSplash]" + e.toString());
      }
  }

  public void onHideSplash() {
      try {
          if(bgView == null){
              return;
          }

          // Removal is posted to the UI thread, and bgView is cleared only when it runs, so until
          // then onShowSplash still sees the splash as present.
          UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
              public void run() {
                  mUnityPlayer.removeView(bgView);
                  bgView=null;
              }
          });

      } catch (Exception e) {
          e.printStackTrace();
      }
  }
}
