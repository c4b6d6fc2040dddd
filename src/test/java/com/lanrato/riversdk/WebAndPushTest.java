/*
 * Drives the SDK's web pages and push handling through a GameHost started fresh for each test and
 * logged in as a guest before every test runs. Each test feeds the host command lines and checks
 * the event strings it returns in order. The event kinds checked are opened activities, loaded
 * URLs, JavaScript callbacks and messages to the game. Calls prefixed "js" act as the page's
 * script, "click" as the toolbar and "push"/"tap" as a notification. The web tests depend on the
 * guest's user id and account name, 1000 and guest_1000, and some on the role reported with ROLE.
 */
package com.lanrato.riversdk;

import android.webkit.WebView;

import com.lanrato.example.GameHost;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.firebase.dao.FirebaseDao;
import com.lanrato.sdkjc.SqUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's web pages as the game and the page's script reach them (account page, payment
 * choice, toolbar), and a push notification from arrival to its route.
 */
@RunWith(RobolectricTestRunner.class)
public class WebAndPushTest {

    /**
     * Role reported by the game; the account page's info and the payment choice both read this
     * server and role.
     */
    private static final String ROLE = "reportServerCode {\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}";
    /**
     * One in-app recharge of gem_60 for the role in ROLE, sent as the game would send it.
     */
    private static final String RECHARGE = "requestSDKRcharge {\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\","
            + "\"serverId\":\"s1\",\"productId\":\"gem_60\",\"cpOrderId\":\"cp1\",\"remark\":\"x\"}";
    /**
     * Event expected first whenever a call opens one of the SDK's web pages.
     */
    private static final String WEB = "activity com.lanrato.riversdk.core.webveiew.WebViewActivity";

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        // Null starts the host without a channel name, unlike the huawei channel used elsewhere.
        host = new GameHost().start(null);
        // Every test here needs a logged-in user, since the page URLs and page info carry the
        // account.
        host.run("sqSDKGuestLogin");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void switchAccountThroughAccountPage() throws Exception {
        // The page opens first, then its URL event follows as the second entry.
        List<String> open = host.run("switchAcoountLogin");
        assertEquals(open.toString(), WEB, open.get(0));
        assertTrue(open.get(1), open.get(1).startsWith("url https://passport.sdk.example/login/dirLogin?"));
        // The forward parameter is URL-encoded, so a loopback address appears as
        // http%3A%2F%2F127.0.0.1.
        assertTrue(open.get(1), open.get(1).contains("forward=http%3A%2F%2F127.0.0.1"));

        // The page's switchAccount answers the game directly rather than the page's callback,
        // reporting the Facebook login under the switchAcoountLogin function name.
        String switched = host.run("js switchAccount {\"type\":\"fb\",\"callback\":\"onSwitch\"}").get(0);
        assertTrue(switched, switched.startsWith("game AndroidBright.sqEvent loginSuccess_{"));
        assertTrue(switched, switched.contains("\"userType\":\"FACEBOOK_TYPE\"") && switched.contains("\"fun\":\"switchAcoountLogin\""));
        // After switching, only the game's activity remains, so the account page closed itself.
        assertEquals(1, host.activities.size());
    }

    @Test
    public void accountPageInfoBindAndBrowser() throws Exception {
        host.run(ROLE);
        // Opening the account page needs an activity; the empty callback ignores the page's own
        // result.
        SqUtil.riverSDKApi.sqSDKPresentLoginView(host.top(), new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
            }
        });
        host.settle();
        // Discards the events from opening the page, so each later run returns only the script's
        // answer.
        host.takeEvents();

        String info = host.run("js initPageInfo {\"callback\":\"onInfo\"}").get(0);
        // Answers to page calls come back as a javascript: URL invoking the callback name the page
        // passed.
        assertTrue(info, info.startsWith("url javascript:onInfo({\"result\":\"1\""));
        assertTrue(info, info.contains("\"server_id\":\"s1\"") && info.contains("\"role_name\":\"Hero\"")
                && info.contains("\"user_id\":\"1000\",\"login_account\":\"guest_1000\""));

        String bind = host.run("js bindAccount {\"type\":\"gp\",\"callback\":\"onBind\"}").get(0);
        assertTrue(bind, bind.startsWith("url javascript:onBind({\"result\":\"1\",\"msg\":\"bind success\""));
        assertTrue(bind, bind.contains("{\"type\":\"gp\",\"is_bind\":\"1\""));

        String browser = host.run("js openBrowser {\"url\":\"https://example.org/help\"}").get(0);
        assertTrue(browser, browser.startsWith("activity android.intent.action.VIEW https://passport.sdk.example/login/dirLogin?"));
        // The help link is not opened directly but forwarded through the login page with the
        // account name appended.
        assertTrue(browser, browser.contains("forward=https%3A%2F%2Fexample.org%2Fhelp%3F") && browser.contains("loginName=guest_1000"));
    }

    /** A reported role opens third-party payment, so the second recharge offers the choice page. */
    @Test
    public void selectPaymentPageOtherPayBackAndInAppPay() throws Exception {
        // The first recharge is not checked; only the second is expected to show the choice page.
        host.run(ROLE);
        host.run(RECHARGE);
        List<String> select = host.run(RECHARGE);
        assertEquals(select.toString(), WEB, select.get(0));
        assertTrue(select.get(1), select.get(1).startsWith("url https://store.sdk.example/en/select?"));

        List<String> other = host.run("js RvSDKOtherPay");
        assertEquals(other.toString(), WEB, other.get(0));
        assertTrue(other.get(1), other.get(1).contains("forward=https%3A%2F%2Fstore.sdk.example%2Fen%2Fmobile%2F%3F"));
        // Two activities remain, the game's and one web page, so the choice page does not stay
        // under the other-pay page.
        assertEquals(2, host.activities.size());
        // Going back to the game emits no events and closes the web page.
        assertEquals("[]", host.run("js RvSDKBackToGame").toString());
        assertEquals(1, host.activities.size());

        // A fresh recharge reopens the choice page so in-app purchase can be picked from it.
        host.run(RECHARGE);
        assertEquals("[activity com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity, "
                        + "game AndroidBright.sqEvent rechageFail_{\"msg\":\"Unable to buy item (response: 1:User Canceled)\"}]",
                host.run("js RvSDKInAppPurchase").toString());
        // The store activity and the choice page are both gone after the failure is reported.
        assertEquals(1, host.activities.size());
    }

    @Test
    public void toolbarActsOnPageAndCloseAnswersFaqDismiss() throws Exception {
        host.run("presentFAQView");
        WebView web = host.webView();
        String first = web.getUrl();
        // Robolectric's WebView keeps no history of its own, so two entries are pushed to give
        // back and forward somewhere to go.
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory("https://support.example/faq/2");
        host.run("click iv_backward");
        assertEquals(first, web.getUrl());
        host.run("click iv_forward");
        assertEquals("https://support.example/faq/2", web.getUrl());
        host.run("click iv_reload");
        // Reload leaves the URL alone, so the shadow's reload count is the only sign it happened.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        // Closing answers the game with the same dismiss message that back produces on the FAQ
        // page.
        assertEquals("[game AndroidBright.sqEvent OpenFAQViewSuccess_{\"msg\":\"onViewDismiss\"}]", host.run("click iv_close").toString());
        assertEquals(1, host.activities.size());
    }

    @Test
    public void pushNotificationTapRoutesToPageAndTokenIsUploaded() throws Exception {
        // A non-empty push token must already exist for the upload checked at the end.
        assertFalse(new FirebaseDao().getFirebaseToken(RuntimeEnvironment.getApplication()).isEmpty());

        assertEquals("[notification Gift: Open it]", host.run("push {\"title\":\"Gift\",\"body\":\"Open it\",\"data\":{\"SEND_ID\":\"send-7\","
                + "\"FUNCTION_TYPE\":\"event\",\"FUNCTION_OPEN\":\"webview\",\"FORWARD_LINK\":\"https://event.example/gift\"}}").toString());
        // The role is reported between arrival and tap, so the routed page has a role to carry.
        host.run(ROLE);
        // Clears earlier logs so the BusinessCallUtil check sees only what the tap reported.
        ShadowLog.clear();
        List<String> route = host.run("tap");
        assertEquals(route.toString(), WEB, route.get(0));
        assertTrue(route.get(1), route.get(1).contains("forward=https%3A%2F%2Fevent.example%2Fgift%3F"));
        // The tap reports the message's SEND_ID with a count of one.
        assertTrue(ShadowLog.getLogsForTag("BusinessCallUtil").toString().contains("{\"SEND_ID\":\"send-7\",\"times\":1}"));
    }
}
