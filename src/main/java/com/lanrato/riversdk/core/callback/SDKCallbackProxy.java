/*
 * Wraps an SDKCallback so that each result is first passed to the wrapped callback and then, if a
 * guide text can be found, shown to the user in a DynamicGuideDialog on the held Activity. The
 * guide text comes from SDKErrorGuideInfos.mGuideInfos, looked up first by the result code and
 * then by a number parsed from the result's "msg" entry. The wrapped callback and Activity can be
 * swapped later through the setters or set().
 */
package com.lanrato.riversdk.core.callback;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.core.constant.SDKErrorGuideInfos;
import com.lanrato.riversdk.core.constant.ServerResponseCode;
import com.lanrato.riversdk.core.view.DynamicGuideDialog;

import java.util.Map;

public class SDKCallbackProxy extends SDKCallback {
    protected SDKCallback mSDKCallback;
    protected Activity mActivity;

    public SDKCallbackProxy(SDKCallback serviceCallback, Activity activity) {
        mSDKCallback = serviceCallback;
        mActivity = activity;
    }

    @Override
    public void onResult(int code, Map<String, String> resultMap) {
        mSDKCallback.onResult(code, resultMap);
        showGuideDialogIfNeed(mActivity, code, resultMap);
    }

    public String getResolveTip(int code, Map<String, String> resultMap) {
        SparseArray<String> guideInfos = SDKErrorGuideInfos.mGuideInfos;
        if (!TextUtils.isEmpty(guideInfos.get(code))) {
            return guideInfos.get(code);
        } else {
            String msg = resultMap.get("msg");
            if (!TextUtils.isEmpty(msg)) {
                try {
                    // the message carries the server code in square brackets
                    int intCode = Integer.parseInt(msg.substring(msg.indexOf("[") + 1, msg.indexOf("]")));
                    if (!TextUtils.isEmpty(guideInfos.get(intCode))) {
                        return guideInfos.get(intCode);
                    } else {
                        // A parsed code above INTERNAL_EXCEPTION (121000) with no guide of its own
                        // gets the generic INTERNAL_EXCEPTION guide. For example, 121005 falls
                        // back to that text, while 120500 gets none.
                        if (intCode > ServerResponseCode.INTERNAL_EXCEPTION) {
                            return guideInfos.get(ServerResponseCode.INTERNAL_EXCEPTION);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void showGuideDialogIfNeed(Activity activity, int code, Map<String, String> resultMap) {
        String resolveTip = getResolveTip(code, resultMap);
        if (resolveTip != null) {
            String msg = resultMap.get("msg");
            String text = "错误码：" + code;
            DynamicGuideDialog dialog = new DynamicGuideDialog(activity);
            dialog.setText(text, msg, resolveTip);
            dialog.show();
        }
    }

    public SDKCallback getSDKCallback() {
        return mSDKCallback;
    }

    public void setSDKCallback(SDKCallback mSDKCallback) {
        this.mSDKCallback = mSDKCallback;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void set(SDKCallback sdkCallback, Activity activity) {
        setSDKCallback(sdkCallback);
        setActivity(activity);
    }
}
