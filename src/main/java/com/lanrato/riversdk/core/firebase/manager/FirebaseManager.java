package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.riversdk.core.util.NotificationUtil;

/**
 * Push notifications on the game's activity: the permission request, the route of a tapped
 * notification and the token upload; a flavour supplies each step.
 */
public abstract class FirebaseManager {

    public static final String TAG = "FirebaseManager";

    protected Context mContext;
    protected FirebaseDao mFirebaseDao = new FirebaseDao();

    /**
     * On the game activity's create: asks for the notification permission when notifications are
     * off, and routes the notification tap that launched the activity.
     */
    public void onCreate(Activity activity) {
        mContext = activity;
        if (!NotificationUtil.isNotificationEnabled(activity)) {
            showPermissionDialog(activity);
        }
        onNotificationClick(activity.getIntent().getExtras());
    }

    /**
     * A tapped notification's data (the extras its intent carries, SEND_ID among them) is counted
     * and routed; other extras are left alone.
     */
    public void onNotificationClick(Bundle data) {
        if (data != null && data.containsKey("SEND_ID")) {
            statisticNotificationClick(data.getString("SEND_ID"));
            executeRoute(data);
        }
    }

    public abstract void showPermissionDialog(Context context);

    protected abstract void executeRoute(Bundle data);

    protected abstract void statisticNotificationClick(String notifyId);

    public abstract void uploadFirebaseTokenToServer(Activity activity, ResultCallback<String> callback);
}
