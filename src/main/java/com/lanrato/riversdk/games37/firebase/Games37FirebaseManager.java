/*
 * Specializes the FirebaseManager singleton for notification handling. It shows a permission
 * dialog that leads to the system notification settings. executeRoute turns a tapped
 * notification's bundle into a webview page, a browser page or a Facebook share, and a completed
 * share triggers a reward request. Notification clicks are reported to the server, and the FCM
 * token is uploaded only when its Base64 form differs from the stored one. The inherited mContext
 * is cast to Activity throughout, so it must be an Activity.
 */
package com.lanrato.riversdk.games37.firebase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Base64;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.firebase.manager.FirebaseManager;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.NotificationUtil;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.functions.facebook.FacebookWrapper;
import com.lanrato.riversdk.functions.firebase.FirebaseWrapper;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.utils.BusinessCallUtil;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;

import org.json.JSONObject;

public class Games37FirebaseManager extends FirebaseManager {

    private Games37FirebaseManager() {
    }

    private static volatile Games37FirebaseManager instance;

    public static Games37FirebaseManager getInstance() {
        if (instance == null) {
            synchronized (Games37FirebaseManager.class) {
                if (instance == null) {
                    instance = new Games37FirebaseManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void showPermissionDialog(final Context context) {
        final NoticePermissionDialog.DialogParams dialogParams = new NoticePermissionDialog.DialogParams();
        // Strings, drawable and color are resolved by resource name at runtime through
        // ResourceUtils.
        dialogParams.title = context.getString(ResourceUtils.getStringId(context, "d1_sdk_notice_permission_dialog_title"));
        dialogParams.content = context.getString(ResourceUtils.getStringId(context, "d1_sdk_notice_permission_dialog_content"));
        dialogParams.confirmText = context.getString(ResourceUtils.getStringId(context, "d1_sdk_notice_permission_dialog_btn_text"));
        dialogParams.icon = context.getResources().getDrawable(ResourceUtils.getDrawableId(context, "d1_sdk_notice_icon"));
        dialogParams.btnColor = context.getResources().getColor(ResourceUtils.getColorId(context, "d1_notice_dialog_btn_color"));
        final NoticePermissionDialog dialog = new NoticePermissionDialog(context, dialogParams);

        dialogParams.onBtnClickListener = new OnBtnClickListener() {
            @Override
            public void onConfirm() {
                // Confirm sends the user to the system notification settings; cancel does nothing.
                NotificationUtil.openNotificationSettings(context);
            }

            @Override
            public void onCancel() {
            }
        };
        dialog.show();

    }

    @Override
    protected void executeRoute(Bundle data) {

        // A null payload is ignored silently; the next two checks show a toast and stop when no
        // user is logged in or no role id is stored.
        if (data == null) {
            return;
        }
        if (!UserInformation.getInstance().getLoginStatus()) {
            ToastUtil.toastByResName(mContext, "d1_toast_login_info");
            return;
        }

        if (StringVerifyUtil.isEmpty(Games37LoginDao.getInstance().getRoleId(mContext))) {
            ToastUtil.toastByResName(mContext, "d1_toast_choose_role_info");
            return;
        }

        String function_type = data.getString("FUNCTION_TYPE");
        String function_open = data.getString("FUNCTION_OPEN");
        String forward_link = data.getString("FORWARD_LINK");
        String jumpUrl = data.getString("JUMP_URL");

        Bundle bundle = new Bundle();
        bundle.putString("roleId", Games37LoginDao.getInstance().getRoleId(mContext));
        bundle.putString("roleName", Games37LoginDao.getInstance().getRoleName(mContext));
        bundle.putString("roleLevel", Games37LoginDao.getInstance().getRoleLevel(mContext));
        bundle.putString("serverId", Games37LoginDao.getInstance().getServerId(mContext));
        // The url defaults to FORWARD_LINK and is replaced only in the older-payload branch below.
        bundle.putString("url", forward_link);

        // 旧版通知没有function_type，直接用jumpUrl打开
        if (StringVerifyUtil.isEmpty(function_type) && StringVerifyUtil.isNotEmpty(jumpUrl)) {
            bundle.putString("url", jumpUrl);
            openWebview((Activity) mContext, bundle);
            return;
        }

        // An fb_share type takes precedence over FUNCTION_OPEN and shares FORWARD_LINK without the
        // role bundle.
        if ("fb_share".equals(function_type)) {
            //分享到facebook
            facebookShare((Activity) mContext, forward_link);
            return;
        }

        // Any FUNCTION_OPEN other than browser or webview leaves the notification with no action;
        // for example, "webview" with FORWARD_LINK L opens L in the SDK webview.
        if ("browser".equals(function_open)) {
            //调用系统浏览器打开链接
            Games37WebViewUtils.openBrowser((Activity) mContext, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
        } else if ("webview".equals(function_open)) {
            //调用SDK自带的webview打开链接
            openWebview((Activity) mContext, bundle);
        }
    }

    @Override
    protected void statisticNotificationClick(String notifyId) {
        // The click report is sent without waiting, and every outcome is ignored.
        BusinessCallUtil.statisticNotificationClick((Activity) mContext, notifyId, new ResultCallback<String>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {

            }

            @Override
            public void onSuccess(int statusCode, String data) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * 版本通知分享到Facebook
     *
     * @param activity
     * @param shareUrl
     */
    public void facebookShare(final Activity activity, String shareUrl) {
        // Only the link is supplied; the three other text arguments are empty strings. Failure and
        // cancel are only logged, so a reward is requested only after a successful post.
        FacebookWrapper.getInstance().facebookShare(activity, "", "", "", shareUrl, new FacebookWrapper.FBCallback<String>() {

            @Override
            public void onSuccess(String postId) {
                LogHelper.i(TAG, "requestFBShare onSuccess postId=" + postId);
                getShareReward(activity);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + code + " msg = " + msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
            }
        });
    }

    private void getShareReward(Activity activity) {
        // The reward result is only logged; nothing is returned to the caller or shown to the
        // user.
        BusinessCallUtil.getShareReward(activity, new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                LogHelper.i(TAG, "getShareReward onSuccess statusCode=" + statusCode + " data=" + (data == null ? "null" : data.toString()));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "getShareReward onFailure errorMsg=" + errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "getShareReward onError code=" + statusCode + " msg=" + errorMsg);
            }
        });
    }

    /**
     * 通过WebView在展示消息对应的页面
     *
     * @param context
     * @param data
     */
    public void openWebview(Context context, Bundle data) {
        // A show-view callback with empty handlers is registered for the WEBVIEW type before the
        // page opens. The context must be an Activity because of the cast below.
        ShowViewCallback showCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
            }

            @Override
            public void onViewDismiss() {
            }
        };

        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showCallback);

        Games37WebViewUtils.openWebView((Activity)context, WebViewUtil.WebType.NOTIFICATION_FUNCTION, data);
    }

    @Override
    public void uploadFirebaseTokenToServer(final Activity activity, final ResultCallback<String> callback) {
        FirebaseWrapper.getInstance().getInstanceId(activity, new FirebaseWrapper.FirebaseCallback<String>() {

            @Override
            public void onSuccess(String fcmToken) {
                // The token is Base64-encoded from its default-charset bytes before the
                // comparison, so the stored value is compared in encoded form.
                fcmToken = Base64.encode(fcmToken.getBytes());
                // When the token is unchanged, the caller's callback is never invoked. The stored
                // value is read with mContext, while the upload uses the given activity.
                if (!mFirebaseDao.getFirebaseToken(mContext).equals(fcmToken)) {
                    //如果FcmToken发生变化,需要上报到应用服务器
                    BusinessCallUtil.uploadFirebaseTokenToServer(activity, fcmToken, callback);
                }
            }

            @Override
            public void onFailed(int msgCode, String msg) {
                // On failure, only a debug log is written and the callback is not invoked.
                LogHelper.d(TAG, msg);
            }
        });
    }
}
