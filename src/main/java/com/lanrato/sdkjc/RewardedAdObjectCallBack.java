/*
 * Empty default handlers for RewardedAdObject events; a subclass overrides only the events it
 * needs to handle.
 */
package com.lanrato.sdkjc;

public class RewardedAdObjectCallBack {

    public void CheckLoading(int loadState)
    {

    }

    public void LoadError(int errorCode)
    {

    }

    public void Playing()
    {

    }

    public void PlayComplete()
    {

    }

    public void PlayError(int errorCode)
    {

    }

    public void LoadingAds()
    {

    }

    public void CloseAds()
    {

    }
}
