/*
 * Each test starts the game through GameHost, clears the startup events and logs, then drives
 * SocialShareManager or clicks dialog buttons by id through host commands. Share callbacks append
 * "name code result" lines to results, so one list shows every answer in call order. AppsFlyer
 * events are read back from the log under that tag, dialogs are found through ShadowDialog, and
 * launched activities come from the host's "wait 0" command.
 */
package com.lanrato.riversdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanrato.example.GameHost;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.constant.SDKErrorGuideInfos;
import com.lanrato.riversdk.core.constant.ServerResponseCode;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.view.DynamicGuideDialog;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.view.CustomDialog;
import com.lanrato.riversdk.games37.view.GDPRDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Social sharing through SocialShareManager (Facebook and LINE), and the dialogs the SDK shows on
 * its own: terms, guide and notification permission.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndDialogsTest {

    /**
     * Every test sets host, either directly or through start, so tearDown stops it without a null
     * check.
     */
    private GameHost host;
    /**
     * Written by record and by the deep-link callback. JUnit makes a new instance for each test,
     * so the list starts empty every time.
     */
    private final List<String> results = new ArrayList<>();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void facebookShareFriendsInviteAndDeepLink() throws Exception {
        Activity game = start();
        SocialShareManager share = SocialShareManager.getInstance();
        // Only the link argument is non-empty. settle after each call lets that callback land
        // before the next call, which keeps results in call order.
        share.shareToSocialApp(game, SocialType.FACEBOOK_TYPE, "", "https://game.example/s", "", record("share"));
        host.settle();
        share.getFBFriendInfo(game, record("friends"));
        host.settle();
        share.inviteFBFriends(game, "Come", "Play with me", record("invite"));
        host.settle();
        // The deep link comes from a VIEW intent. All three outcomes append to results the same
        // way, so any outcome counts toward the four entries.
        share.getDeepLinkData(game, new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/team?id=7")),
                new ResultCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(int code, Map<String, String> data) {
                        results.add("link " + code + " " + data.get("deeplink_url"));
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        results.add("link " + code + " " + msg);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        results.add("link " + code + " " + msg);
                    }
                });

        assertEquals(4, results.size());
        // The share message is a word, an underscore and digits.
        assertTrue(results.get(0), results.get(0).matches("share 1 \\{msg=\\w+_\\d+}"));
        assertTrue(results.get(1), results.get(1).startsWith("friends 1 ") && results.get(1).contains("msg=No friends found.")
                && results.get(1).contains("fb_name=Facebook user "));
        assertEquals("invite 1 {msg=Shared.}", results.get(2));
        assertEquals("link 1 https://game.example/team?id=7", results.get(3));
        // Three AppsFlyer events in order: invite=facebook twice, then teammatch=1.
        assertEquals("[trackEvent custom_sdk_social {invite=facebook}, trackEvent custom_sdk_social {invite=facebook}, "
                + "trackEvent custom_sdk_social {teammatch=1}]", appsFlyer().toString());
    }

    @Test
    public void lineShareOpensLineWithTextAndLink() throws Exception {
        Activity game = start();
        SocialShareManager.getInstance().shareToSocialApp(game, SocialType.LINE_TYPE, "Join me #1", "https://game.example/s?r=1", "", record("line"));
        // Text and link are joined by two spaces, then percent-encoded: "#" becomes %23, "/" %2F,
        // "?" %3F and "=" %3D.
        assertEquals("[activity android.intent.action.VIEW line://msg/text/Join%20me%20%231%20%20https%3A%2F%2Fgame.example%2Fs%3Fr%3D1]",
                host.run("wait 0").toString());
        assertEquals("[line 1 {msg=Shared.}]", results.toString());
        assertEquals("[trackEvent custom_sdk_social {inviteplay=line}]", appsFlyer().toString());
    }

    @Test
    public void termsDialogExitConfirmThenAcceptOnSecondClick() throws Exception {
        // Startup events are kept here, because the terms dialog event is the thing checked.
        host = new GameHost().start(null);
        assertTrue(host.takeEvents().contains("dialog Privacy Policy | Decline | Accept"));
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof GDPRDialog && terms.isShowing());

        // Decline opens an exit dialog instead of closing the terms.
        assertEquals("[dialog Exit game | Back]", host.run("click dialog_btn_left").toString());
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof CustomDialog && exit.isShowing());
        // Back closes only the exit dialog.
        host.run("click dialog_btn_right");
        assertFalse(exit.isShowing());

        // The first Accept leaves the terms showing with state 1. The second closes them with
        // state 0.
        host.run("click dialog_btn_right");
        assertTrue(terms.isShowing());
        assertEquals(1, Games37LoginDao.getInstance().getLTermsState(terms.getContext()));
        host.run("click dialog_btn_right");
        assertFalse(terms.isShowing());
        assertEquals(0, Games37LoginDao.getInstance().getLTermsState(terms.getContext()));
    }

    /** An unknown product fails the store query with code 10004, which has a guide text. */
    @Test
    public void guideDialogForStoreQueryFailure() throws Exception {
        start();
        // Logs in first, so the charge reaches the store query for the unknown product.
        host.run("sqSDKGuestLogin");
        List<String> events = host.run("requestSDKRcharge {\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\","
                + "\"serverId\":\"s1\",\"productId\":\"gem_unknown\",\"cpOrderId\":\"cp1\",\"remark\":\"x\"}");
        // The second event is the game's fail event, whose msg starts with "[4]:".
        assertTrue(events.toString(), events.get(1).startsWith("game AndroidBright.sqEvent rechageFail_{\"msg\":\"[4]:"));

        AlertDialog guide = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof DynamicGuideDialog && guide.isShowing());
        // The title carries the code 10004.
        assertEquals("错误码：10004", shadowOf(guide).getTitle().toString());
        // The guide text follows the message after a blank line.
        assertTrue(shadowOf(guide).getMessage().toString().endsWith(
                "\n\n" + SDKErrorGuideInfos.mGuideInfos.get(ServerResponseCode.PURCHASE_QUERY_EXCEPTION)));
    }

    @Test
    public void permissionDialogWhenNotificationsOffOpensSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Notifications are switched off before start, so startup shows the permission dialog
        // first.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        start();
        Dialog permission = ShadowDialog.getShownDialogs().get(0);
        assertTrue(permission instanceof NoticePermissionDialog && permission.isShowing());

        // Clicks the first button in the dialog's views. The dialog closes and the app's
        // notification settings open with no data ("null").
        findButton(permission.getWindow().getDecorView()).performClick();
        assertFalse(permission.isShowing());
        assertEquals("[activity android.settings.APP_NOTIFICATION_SETTINGS null]", host.run("wait 0").toString());
    }

    /**
     * Clears startup events and logs, so appsFlyer() and results later hold only this test's
     * output.
     */
    private Activity start() throws Exception {
        host = new GameHost().start(null);
        host.takeEvents();
        ShadowLog.clear();
        return host.top();
    }

    /**
     * Each call appends one line with the given name, so results show which share call answered.
     */
    private SDKCallback record(final String name) {
        return new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                results.add(name + " " + code + " " + result);
            }
        };
    }

    /**
     * Only the message text of each log line under the AppsFlyer tag is kept, in log order.
     */
    private static List<String> appsFlyer() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Depth first: returns the first Button in child order, or null if there is none. A view that
     * is not a ViewGroup ends the loop at once.
     */
    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = findButton(((ViewGroup) view).getChildAt(i));
            if (button != null) {
                return button;
            }
        }
        return null;
    }
}
