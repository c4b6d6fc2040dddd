/*
 * Wraps one Google Mobile Ads rewarded video for an activity and reports outcomes through a
 * RewardedAdObjectCallBack. Setup happens only when Google Play services are present. CheckLoad
 * and Show are the entry points. The listener methods update playState, loadCount and errorCode,
 * and those two methods read them to decide whether to load, show, wait or report an error.
 */
package com.lanrato.sdkjc;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class RewardedAdObject implements RewardedVideoAdListener {
    private Activity _activity;
    public RewardedVideoAd mRewardedVideoAd;
    /**
     * -2 initially, -1 once a load is requested, 0 after show() is called, and 1 after any
     * listener callback; Show treats 0 as already playing and -1 as loading.
     */
    public int playState = -2;
    /**
     * Failed loads since the last reset; LoadAd returns early once this reaches maxCount (5).
     */
    private int loadCount = 0;
    private int maxCount = 5;
    private boolean _hasGpServices = false;
    private String _rewardKey = "";
    /**
     * Last load failure code; -1 means none, which Show reports as 9999.
     */
    public int errorCode = -1;
    private long _loadTime = 0;
    public RewardedAdObjectCallBack callBackHandler;

    public RewardedAdObject(Activity activity, String rewardKey, RewardedAdObjectCallBack callBack) {
        _activity = activity;
        _rewardKey = rewardKey;
        // Without Play services mRewardedVideoAd stays null, so CheckLoad and Show test
        // _hasGpServices first and report 10000.
        _hasGpServices = checkPlayServices();
        if (_hasGpServices) {
            Log.v("RewardedAd", "Ads 初始化");
            MobileAds.initialize(_activity, rewardKey);
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(_activity);
            mRewardedVideoAd.setRewardedVideoAdListener(this);
        }
        else {
            Log.v("RewardedAd", "缺少谷歌服务  Ads 无法 初始化");
        }
        callBackHandler = callBack;
    }


    private boolean checkPlayServices() {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int resultCode = api.isGooglePlayServicesAvailable(_activity);
        return resultCode == ConnectionResult.SUCCESS;
    }

    private void LoadAd()
    {
        if (loadCount >= maxCount) {
            return;
        }
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            mRewardedVideoAd.loadAd(_rewardKey, adRequest);
            playState = -1;
        }
        catch (Exception e) {
            Log.v("RewardedAd", "googleplay不支持");
            // A throwing load is then treated as missing Play services, so later CheckLoad and
            // Show calls report 10000.
            _hasGpServices = false;
        }

    }

    private boolean isLoaded()
    {
        boolean result = false;
        try {
            result = mRewardedVideoAd.isLoaded();
        }
        catch (Exception e)
        {
            Log.v("RewardedAd", "googleplay不支持");
        }

        return result;
    }

    /**
     * Reports -1 if an ad is ready; otherwise clears the failure count and starts a load, whose
     * success arrives as CheckLoading(-1) from onRewardedVideoAdLoaded.
     */
    public void CheckLoad()
    {
        if (_hasGpServices == false) {
            callBackHandler.CheckLoading(10000);
            return;
        }

        if (isLoaded()) {
            callBackHandler.CheckLoading(-1);
        }
        else  {
            loadCount = 0;
            LoadAd();
        }
    }
    public void Show()
    {
        if (_hasGpServices == false) {
            callBackHandler.LoadError(10000);
            return;
        }

        if (isLoaded()) {
            // A second Show while the ad is up reports Playing; state 0 lasts only until the next
            // listener callback.
            if (playState == 0) {
                callBackHandler.Playing();
                return;
            }

           playState = 0;
           loadCount = 0;
           mRewardedVideoAd.show();
        }
       else {
            // Cap reached: report the last failure code, and only for code 3 reset the count and
            // load again.
            if (loadCount >= maxCount) {
                if (errorCode == -1) {
                    callBackHandler.LoadError(9999);
                }
                else
                {
                    callBackHandler.LoadError(errorCode);
                    if (errorCode == 3) {
                        loadCount = 0;
                        LoadAd();
                    }
                }
                return;
            }

            // Fewer than five failures so far means a delayed retry is still pending. With no
            // failure counted and no request out (nothing loaded yet, or the ad was watched), a
            // load starts here.
            if (loadCount == 0 && playState != -1) {
                LoadAd();
            }
            callBackHandler.LoadingAds();
        }
    }

        @Override
    public void onRewardedVideoAdLoaded() {
        Log.v("RewardedAd", "onRewardedVideoAdLoaded");
        playState = 1;
        _loadTime = System.currentTimeMillis();
        callBackHandler.CheckLoading(-1);
    }

        @Override
    public void onRewardedVideoAdOpened() {
        Log.v("RewardedAd", "onRewardedVideoAdOpened");
        playState = 1;
    }

    //已经开始播放
    @Override
    public void onRewardedVideoStarted() {
        Log.v("RewardedAd", "onRewardedVideoStarted");
        playState = 1;
    }

    //播放完成
    @Override
    public void onRewardedVideoCompleted() {
        Log.v("RewardedAd", "onRewardedVideoCompleted");
        playState = 1;
        // Resetting the count after a watched video gives the next load its full five attempts.
        loadCount = 0;
    }

        @Override
    public void onRewarded(RewardItem reward) {
        Log.v("RewardedAd", "onRewarded! currency:");
        playState = 1;

        callBackHandler.PlayComplete();
    }

        @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.v("RewardedAd", "onRewardedVideoAdLeftApplication");
        playState = 1;
    }

        @Override
    public void onRewardedVideoAdClosed() {
        Log.v("RewardedAd", "onRewardedVideoAdClosed");
        playState = 1;
        callBackHandler.CloseAds();
    }

        @Override
    public void onRewardedVideoAdFailedToLoad(int errorCodeA) {
        Log.v("RewardedAd", "onRewardedVideoAdFailedToLoad");
        playState = 1;
        loadCount++;
        // Kept until the next failure overwrites it; Show passes it on once five failures are
        // counted.
        errorCode = errorCodeA;
        // 5秒后重试加载
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LoadAd();
            }
        };
        handler.postDelayed(runnable, 5000);
    }
}
