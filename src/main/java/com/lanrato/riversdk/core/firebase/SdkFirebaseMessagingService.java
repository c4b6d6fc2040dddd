/*
 * Receives Firebase Cloud Messaging callbacks: new tokens are only logged, and each incoming
 * message with a notification payload is turned into a system notification. sendNotification
 * builds an Intent from the click action and the data payload, then wraps it in a one-shot
 * PendingIntent. It posts the notification on the channel whose ID comes from the string resource
 * "r1_firbase_default_notification_channel_id", creating that channel first on Android O and
 * later.
 */
package com.lanrato.riversdk.core.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class SdkFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = "SdkFirebaseMessagingService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogHelper.d(TAG, "onNewToken:" + token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        RemoteMessage.Notification notification = message.getNotification();
        // Data-only messages have no notification part, so this method posts nothing for them.
        if (notification != null) {
            sendNotification(this, notification.getTitle(), notification.getBody(),
                    notification.getClickAction(), message.getData());
        }
    }

    private void sendNotification(Context context, String messageTitle, String messageBody, String action, Map<String, String> data) {
        Intent intent = new Intent();
        // Without a click action, the Intent carries only flags and extras.
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
        }
        // If the target activity is already on top, it receives the Intent through onNewIntent
        // instead of a new instance starting.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        // Each data entry is copied as a string extra, so the opened activity can read the payload
        // from its Intent.
        for (String bundleKey : data.keySet()) {
            bundle.putString(bundleKey, data.get(bundleKey));
        }
        intent.putExtras(bundle);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = context.getString(ResourceUtils.getStringId(context, "r1_firbase_default_notification_channel_id"));
        int iconid = PackageUtil.getIconResID(context);
        LogHelper.d(TAG, "icon:" + iconid);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(iconid)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel ID keeps a single channel, so running this on every
            // message adds no extra channels.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Because the ID is fixed at 0, each new notification replaces the one shown before it
        // rather than stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
