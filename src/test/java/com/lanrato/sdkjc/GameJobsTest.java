/*
 * Checks the game-facing calls routed through SqUtil, with the game's activity and player started
 * through the GameHost and no user logged in at the start. Tests send command lines to the host
 * and read the messages sent to the game as "game AndroidBright.sqEvent name_payload" strings. The
 * answer helper requires exactly one such message and parses its payload as JSON. Login, bind and
 * unbind state carries across calls within a test, so the order of calls in each test matters. Log
 * output, bound services, the player's views and the network state are read or set through
 * Robolectric's shadows.
 */
package com.lanrato.sdkjc;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alvelor.mysdk.UnityPlayer1;
import com.lanrato.example.GameHost;
import com.lanrato.riversdk.core.RiverSDKApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's calls through SqUtil, with the app started as Android starts it and the
 * game-server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * Prefix of every message to the game; the callback name and an underscore come next, then the
     * payload.
     */
    private static final String GAME = "game AndroidBright.sqEvent ";
    private static final String RECHARGE = "requestSDKRcharge {\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"3\","
            + "\"serverId\":\"s1\",\"productId\":\"gem_60\",\"cpOrderId\":\"cp1\",\"remark\":\"x\"}";

    private GameHost host;

    @Before
    public void setUp() throws Exception {
        host = new GameHost().start(null);
        // Drops the start-up events so each test's first run returns only its own events.
        host.takeEvents();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void initBuildsTheSdkOnceAndAnswersItsSettings() throws Exception {
        RiverSDKApi api = SqUtil.riverSDKApi;
        assertNotNull(api);
        assertTrue(SqUtil.isCreate);
        // The init log line joins the package name with the SDK's settings exactly, so any change
        // to those settings breaks this match.
        assertTrue(logged(AtlasPluginDemoActivity.TAG, "----------sqSDKInit-------------" + host.top().getPackageName()
                + "  :kljy  :20 :37games :android :googleplay"));
        // A second Init must keep the existing API object rather than build another.
        SqUtil.Init((AtlasPluginDemoActivity) host.top());
        assertSame(api, SqUtil.riverSDKApi);
    }

    @Test
    public void autoLoginIsGuestFirstThenTheStoredUserType() throws Exception {
        // With nobody logged in before, auto login falls back to a guest.
        assertEquals("ANYNOMOUS_TYPE", answer("sqSDKAutoLogin", "loginSuccess").getString("userType"));
        String google = answer("googleLogin", "loginSuccess").getString("userId");
        // After a Google login, auto login returns the same Google user and reports itself as
        // autoLogin.
        JSONObject auto = answer("sqSDKAutoLogin", "loginSuccess");
        assertEquals("GOOGLE_TYPE", auto.getString("userType"));
        assertEquals(google, auto.getString("userId"));
        assertEquals("autoLogin", auto.getString("fun"));
    }

    @Test
    public void guestLoginWithAdvertisingIdThenStatusThenLogout() throws Exception {
        // The advertising id is empty until a login has happened.
        assertEquals("[return ]", host.run("GetGoogleAdvertisingId").toString());
        JSONObject login = answer("sqSDKGuestLogin", "loginSuccess");
        assertEquals("1000", login.getString("userId"));
        assertEquals("ANYNOMOUS_TYPE", login.getString("userType"));
        assertEquals("guestLogin", login.getString("fun"));
        String gpid = host.run("GetGoogleAdvertisingId").toString();
        // Afterwards it is a 36-character hex-and-dash id in UUID form.
        assertTrue(gpid, gpid.matches("\\[return [0-9a-f-]{36}]"));
        // Logging in as a guest again keeps user 1000 and the same advertising id.
        assertEquals("1000", answer("sqSDKGuestLogin", "loginSuccess").getString("userId"));
        assertEquals(gpid, host.run("GetGoogleAdvertisingId").toString());
        assertEquals("[" + GAME + "loginStatus_{\"status\":\"true\"}]", host.run("judgeHasLogin").toString());
        assertEquals("[" + GAME + "loginOut_]", host.run("logout").toString());
        assertEquals("[" + GAME + "loginStatus_{\"status\":\"false\"}]", host.run("judgeHasLogin").toString());
    }

    @Test
    public void googleLoginKeepsItsAccount() throws Exception {
        platformLogin("googleLogin", "GOOGLE_TYPE", "gp");
    }

    @Test
    public void facebookLoginKeepsItsAccount() throws Exception {
        platformLogin("facbookLogin", "FACEBOOK_TYPE", "fb");
    }

    @Test
    public void bindAddsEachPlatformOnceToTheLoggedInAccount() throws Exception {
        String user = answer("sqSDKGuestLogin", "loginSuccess").getString("userId");
        JSONObject gp = answer("googleBind", "buildSuccess");
        assertEquals(user, gp.getString("userId"));
        // The bind flags read as Google/Facebook, so "1/0" means only Google is bound so far.
        assertEquals("1/0", gp.getString("is_gp_bind") + "/" + gp.getString("is_fb_bind"));
        JSONObject fb = answer("facebookBind", "buildSuccess");
        assertEquals("1/1", fb.getString("is_gp_bind") + "/" + fb.getString("is_fb_bind"));
        assertFalse(fb.getString("fb_name").isEmpty());
        // Binding the same platform a second time fails with its own message instead of succeeding
        // again.
        assertEquals("already bound", answer("facebookBind", "buildFail").getString("msg"));
        // A Google login after binding lands on the guest's account, since the Google account is
        // now attached to it.
        assertEquals(user, answer("googleLogin", "loginSuccess").getString("userId"));
    }

    @Test
    public void unbindingTheCurrentPlatformAsksForLogout() throws Exception {
        answer("googleLogin", "loginSuccess");
        answer("facebookBind", "buildSuccess");
        JSONObject fb = answer("facebookUnBind", "buildSuccess");
        // Reads isLogout/Google/Facebook: dropping Facebook, which the user did not log in with,
        // needs no logout and leaves Google bound.
        assertEquals("0/1/0", fb.getString("isLogout") + "/" + fb.getString("is_gp_bind") + "/" + fb.getString("is_fb_bind"));
        assertEquals("this account is not bound", answer("facebookUnBind", "buildFail").getString("msg"));
        JSONObject gp = answer("googleUnBind", "buildSuccess");
        // Dropping Google, the platform of the current login, asks for logout.
        assertEquals("1/0", gp.getString("isLogout") + "/" + gp.getString("is_gp_bind"));
        // With no platform left, auto login returns a guest.
        assertEquals("ANYNOMOUS_TYPE", answer("sqSDKAutoLogin", "loginSuccess").getString("userType"));
    }

    @Test
    public void googlePlayRechargeNeedsLoginAndEndsAtTheUnpaidStore() throws Exception {
        // Without a login the recharge fails at once with a notice and no store opens.
        assertEquals("Please log in first.", answer(RECHARGE, "rechageFail").getString("msg"));
        answer("sqSDKGuestLogin", "loginSuccess");
        List<String> events = host.run(RECHARGE);
        assertTrue(events.toString(), events.contains("activity com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity"));
        assertEquals("Unable to buy item (response: 1:User Canceled)", answer(events, "rechageFail").getString("msg"));
    }

    @Test
    public void huaweiChannelLogsInWithHuaweiAndItsPayEndsCancelled() throws Exception {
        // The channel is set at start, so the host is stopped and restarted with the huawei
        // channel.
        host.stop();
        host = new GameHost().start("huawei");
        host.takeEvents();
        JSONObject login = answer("sqSDKAutoLogin", "loginSuccess");
        assertEquals("HUAWEI_TYPE/huawei", login.getString("userType") + "/" + login.getString("channelId"));
        List<String> events = host.run(RECHARGE);
        assertTrue(events.toString(), events.contains("activity com.lanrato.riversdk.core.purchase.huawei.activity.HuaweiPayActivity"));
        assertEquals("Payment cancelled.", answer(events, "rechageFail").getString("msg"));
    }

    @Test
    public void itemPricesComeFromTheStoreAndOneUnknownSkuFailsAll() throws Exception {
        JSONObject prices = answer("requireItemPrice [\"gem_60\",\"gem_300\"]", "requireItemPriceSuccess");
        // The payload holds exactly the two requested prices, so length 2 rules out extra keys.
        assertEquals("0.99/4.99/2", prices.getString("gem_60") + "/" + prices.getString("gem_300") + "/" + prices.length());
        // Counts billing connections before the failing request to show that request leaves none
        // bound.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        // One unknown SKU fails the whole request with code 10004 instead of returning the known
        // price.
        assertEquals(GAME + "requireItemPriceFail_10004", host.run("requireItemPrice [\"gem_60\",\"nope\"]").get(0));
        assertEquals("the earlier billing connection is released", bound,
                shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void faqPageReportsShowThenDismissOnBack() throws Exception {
        List<String> events = host.run("presentFAQView");
        assertTrue(events.toString(), events.contains("activity com.lanrato.riversdk.core.webveiew.WebViewActivity"));
        assertEquals("onViewShow", answer(events, "OpenFAQViewSuccess").getString("msg"));
        assertNotNull(host.webView().getUrl());
        // Back on the FAQ page answers with the dismiss message and closes the page.
        assertEquals("[" + GAME + "OpenFAQViewSuccess_{\"msg\":\"onViewDismiss\"}]", host.run("back").toString());
        assertEquals(1, host.activities.size());
    }

    @Test
    public void reportedRoleReachesTheServer() throws Exception {
        // SID is the reported server id; it stays empty until a role is reported.
        assertEquals("", answer("sqSDKGuestLogin", "loginSuccess").getString("SID"));
        // Reporting a role sends nothing to the game; its effect only shows in the next login's
        // SID.
        assertEquals("[]", host.run("reportServerCode {\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\"}").toString());
        assertEquals("s1", answer("sqSDKGuestLogin", "loginSuccess").getString("SID"));
    }

    @Test
    public void appsflyerEventIsTrackedWithWholeNumbers() throws Exception {
        host.run("appsflyerUpLoad {\"eventName\":\"lvl\",\"eventValues\":{\"gold\":9.99}}");
        // Event values are passed on as whole numbers: 9.99 becomes 9, so the fraction is dropped
        // and not rounded to 10.
        assertTrue(logged("AppsFlyer", "trackEvent lvl {gold=9}"));
    }

    @Test
    public void rewardedAdLoadsPlaysOnceThenRewardsAndCloses() throws Exception {
        // Before any load the check reports -1.
        assertEquals("[" + ad("CheckLoading", "-1") + "]", host.run("CheckRewardedAdLoading").toString());
        // The first play emits nothing, and the next play finds an ad to show.
        assertEquals("[]", host.run("PlayRewardedAd").toString());
        assertEquals("[" + ad("Playing", "") + "]", host.run("PlayRewardedAd").toString());
        // Waiting 20 lets the ad run to its end, which reports completion and then closing.
        assertEquals("[" + ad("PlayComplete", "") + ", " + ad("CloseAds", "") + "]", host.run("wait 20").toString());
        // The played ad is used up, so the next play starts loading and the check is back at -1.
        assertEquals("[" + ad("LoadingAds", "") + ", " + ad("CheckLoading", "-1") + "]", host.run("PlayRewardedAd").toString());
    }

    @Test
    public void chatKeyboardReportsOpenSendEmojiAndClose() throws Exception {
        // Opening the keyboard tells the game and shows a dialog with Emoji and Send buttons.
        assertEquals("[" + GAME + "KeyboardOpenClose_open, dialog Emoji | Send]", host.run("showSoftInput").toString());
        assertEquals("[" + GAME + "KeyboardEnter_true]", host.run("send hello").toString());
        // The emoji button reports itself and then closes the keyboard.
        assertEquals("[" + GAME + "KeyboardEmoji_true, " + GAME + "KeyboardOpenClose_close]", host.run("emoji").toString());
    }

    @Test
    public void splashShownOnStartIsRemovedOnHide() throws Exception {
        UnityPlayer1 player = host.player();
        // The splash shown at start is the player's only child view.
        assertEquals(1, player.getChildCount());
        host.run("hideSplash");
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void withoutNetworkLoginFailsWithTheNetworkNotice() throws Exception {
        // A null active network makes the SDK treat the device as offline.
        shadowOf((ConnectivityManager) host.top().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        JSONObject fail = answer("sqSDKGuestLogin", "loginFail");
        assertEquals("Network error, please try again.", fail.getString("msg"));
        // The failed login leaves the user logged out.
        assertEquals("[" + GAME + "loginStatus_{\"status\":\"false\"}]", host.run("judgeHasLogin").toString());
    }

    @Test
    public void badArgumentsFromTheGameGetNoAnswer() throws Exception {
        // Bad JSON, a recharge missing most fields and a bad price list each produce no message to
        // the game.
        assertEquals("[]", host.run("requestSDKRcharge not json").toString());
        assertEquals("[]", host.run("requestSDKRcharge {\"roleId\":\"r1\"}").toString());
        assertEquals("[]", host.run("requireItemPrice not json").toString());
        // A non-numeric event value stops tracking, so nothing is logged under the AppsFlyer tag.
        host.run("appsflyerUpLoad {\"eventName\":\"lvl\",\"eventValues\":{\"gold\":\"x\"}}");
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());
    }

    private void platformLogin(String call, String type, String platform) throws Exception {
        JSONObject first = answer(call, "loginSuccess");
        assertEquals(type, first.getString("userType"));
        // Logging in with a platform marks that platform bound on the account it returns.
        assertEquals("1", first.getString("is_" + platform + "_bind"));
        assertFalse(first.getString(platform + "_name").isEmpty());
        JSONObject again = answer(call, "loginSuccess");
        // A second login returns the same user id and platform name, compared as one joined
        // string.
        assertEquals(first.getString("userId") + first.getString(platform + "_name"),
                again.getString("userId") + again.getString(platform + "_name"));
        // A guest login afterwards gets a different user from the platform's.
        assertNotEquals(first.getString("userId"), answer("sqSDKGuestLogin", "loginSuccess").getString("userId"));
    }

    private JSONObject answer(String line, String name) throws Exception {
        return answer(host.run(line), name);
    }

    /** The payload of the one message the game received, which must be the named one. */
    private static JSONObject answer(List<String> events, String name) throws Exception {
        List<String> game = new ArrayList<>();
        for (String event : events) {
            if (event.startsWith(GAME)) {
                game.add(event);
            }
        }
        assertEquals(events.toString(), 1, game.size());
        assertTrue(events.toString(), game.get(0).startsWith(GAME + name + "_"));
        // Worked example: for name "loginStatus" and event "game AndroidBright.sqEvent
        // loginStatus_{\"status\":\"true\"}", the text after the prefix, name and underscore is
        // parsed as {"status":"true"}.
        return new JSONObject(game.get(0).substring(GAME.length() + name.length() + 1));
    }

    private static String ad(String name, String value) {
        // Builds the rewarded-ad message the game should get, with value before funName as the SDK
        // orders them.
        return GAME + "RewardedAd_{\"value\":\"" + value + "\",\"funName\":\"" + name + "\"}";
    }

    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Needs an exact match of the whole message, not a substring.
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
