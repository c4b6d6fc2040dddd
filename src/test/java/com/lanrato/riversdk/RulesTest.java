/*
 * These Robolectric tests drive the SDK through a GameHost, which runs one text command at a time
 * and returns the events it caused, and they also call SDK classes directly. The sign tests log in
 * first and then overwrite SECRETKEY, so every later request carries a bad sign and has to come
 * back as a fail event. Other tests serve config from a local HTTP server, check guide-tip lookup,
 * parse a built web URL and feed load failures to a RewardedAdObject. The ad tests record its
 * callbacks and drain them from the main looper.
 */
package com.lanrato.riversdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.lanrato.example.GameHost;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.callback.SDKCallbackProxy;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.constant.SDKErrorGuideInfos;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;
import com.lanrato.riversdk.games37.utils.Games37WebViewUtils;
import com.lanrato.sdkjc.RewardedAdObject;
import com.lanrato.sdkjc.RewardedAdObjectCallBack;
import com.lanrato.sdkjc.SqUtil;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the jobs rest on: the signs the client sends as the game-server stand-in checks them,
 * the remote config's terms state, the guide-text lookup, the web-page URL builder and the rewarded
 * ad's load-count rules.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * One recharge command: the command name, then JSON with the role, server, product and the
     * game's order id. Both sign tests use it.
     */
    private static final String CHARGE = "requestSDKRcharge {\"roleId\":\"r2\",\"roleName\":\"Hero\",\"roleLevel\":\"3\","
            + "\"serverId\":\"s1\",\"productId\":\"gem_60\",\"cpOrderId\":\"cp1\",\"remark\":\"x\"}";

    /**
     * Stays null in tests that never start a host, which is why tearDown checks it before calling
     * stop.
     */
    private GameHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Flattens one command's events into a single string, so assertHas can search them with
     * contains.
     */
    private String run(String line) throws Exception {
        return host.run(line).toString();
    }

    /**
     * Every part must appear somewhere in the string. The whole string is the failure message, so
     * a miss shows all the events.
     */
    private static void assertHas(String events, String... parts) {
        for (String part : parts) {
            assertTrue(events, events.contains(part));
        }
    }

    /**
     * Overwrites only the runtime config map. Signs built after this call no longer match, while
     * the earlier login was signed with the right key.
     */
    private static void wrongSecret() {
        SDKInformation.getInstance().getSdkConfigMap().putStringData("SECRETKEY", "not the secret");
    }

    @Test
    public void googleChannelRequestsSignedWithAWrongSecretAreRefused() throws Exception {
        // Trace: the guest login succeeds as user 1000 while the secret is right. After the swap,
        // bind, charge and a second guest login each fail with "sign error".
        host = new GameHost().start(null);
        assertHas(run("sqSDKGuestLogin"), "loginSuccess_", "\"userId\":\"1000\"");
        wrongSecret();
        assertHas(run("googleBind"), "buildFail_{\"msg\":\"sign error\"");
        assertHas(run(CHARGE), "rechageFail_{\"msg\":\"sign error\"}");
        assertHas(run("sqSDKGuestLogin"), "loginFail_{\"msg\":\"sign error\"");
    }

    @Test
    public void huaweiChannelRequestsSignedWithAWrongSecretAreRefused() throws Exception {
        host = new GameHost().start("huawei");
        // On this channel a successful auto login names HUAWEI_TYPE in its event.
        assertHas(run("sqSDKAutoLogin"), "loginSuccess_", "HUAWEI_TYPE");

        wrongSecret();
        assertHas(run(CHARGE), "rechageFail_{\"msg\":\"sign error\"}");
        // The second auto login comes after logout and is signed with the wrong secret, so it
        // fails.
        run("logout");
        assertHas(run("sqSDKAutoLogin"), "loginFail_{\"msg\":\"sign error\"");
    }

    /** A config answer without "data" is taken as terms state 0 at the start: stored, and no terms dialog. */
    @Test
    public void remoteConfigWithoutDataMeansNoTermsDialog() throws Exception {
        host = new GameHost().start(null);
        // Port 0 on loopback lets the system pick a free port, which is read back when the server
        // address is set. A backlog of 0 means the system default.
        HttpServer config = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        config.createContext("/", exchange -> {
            // The answer has result and msg but no data key.
            byte[] body = "{\"result\":1,\"msg\":\"config\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        config.start();
        // Points the SDK's server address at the local server before onCreate asks for config.
        System.setProperty("riversdk.server", "http://127.0.0.1:" + config.getAddress().getPort());
        // Clears the events from startup, so the final check sees only what this onCreate
        // produced.
        host.takeEvents();
        SqUtil.riverSDKApi.onCreate(host.top());
        // Waits for the request and its callbacks to finish before the server stops.
        host.settle();
        config.stop(0);
        assertEquals("no terms dialog", List.of(), host.takeEvents());
        assertEquals(0, Games37LoginDao.getInstance().getRTermsState(host.top()));
    }

    @Test
    public void resolveTipComesFromTheCodeThenTheBracketedCodeInTheMessage() {
        SDKCallbackProxy proxy = new SDKCallbackProxy(null, null);
        Map<String, String> result = new HashMap<>();
        // A code that has its own guide entry resolves directly, without reading the message.
        assertEquals(SDKErrorGuideInfos.mGuideInfos.get(3), proxy.getResolveTip(3, result));
        result.put("msg", "role check failed [120002]");
        // With code 0 the lookup falls back to the number in brackets in msg: here 120002.
        assertEquals(SDKErrorGuideInfos.mGuideInfos.get(120002), proxy.getResolveTip(0, result));
        result.put("msg", "[121500]");
        // The bracketed 121500 resolves to the entry stored under 121000.
        assertEquals(SDKErrorGuideInfos.mGuideInfos.get(121000), proxy.getResolveTip(0, result));
        result.put("msg", "[5]");
        // Both a bracketed [5] and a message with no brackets give null.
        assertNull(proxy.getResolveTip(0, result));
        result.put("msg", "no code here");
        assertNull(proxy.getResolveTip(0, result));
    }

    @Test
    public void webUrlTakesItsBaseFromTheUrlEntryAndTheRestAsQuery() {
        // A plain started activity supplies the context getUrl needs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri url = Uri.parse(Games37WebViewUtils.getUrl(activity, WebType.FAQ, null));
        // Removing the query leaves the base URL.
        assertEquals("https://passport.sdk.example/login/dirLogin", url.buildUpon().clearQuery().build().toString());
        // Exactly these four query parameters, with no others.
        assertEquals(new HashSet<>(List.of("loginName", "timeStamp", "token", "forward")), url.getQueryParameterNames());
        // token is the MD5 of loginName, then timeStamp, then SECRETKEY, joined in that order with
        // no separator.
        assertEquals(MD5Util.getMd5(url.getQueryParameter("loginName") + url.getQueryParameter("timeStamp")
                + SDKConfig.SECRETKEY), url.getQueryParameter("token"));
        // forward holds the whole support-page URL as a single query value.
        assertTrue(url.getQueryParameter("forward"), url.getQueryParameter("forward").startsWith("https://support.sdk.example/create?"));
    }

    /**
     * Logs each callback as one string with its argument, in the order the callbacks arrive.
     */
    private static class Recorder extends RewardedAdObjectCallBack {
        final List<String> calls = new ArrayList<>();

        @Override
        public void CheckLoading(int loadState) {
            calls.add("CheckLoading " + loadState);
        }

        @Override
        public void LoadError(int errorCode) {
            calls.add("LoadError " + errorCode);
        }

        @Override
        public void LoadingAds() {
            calls.add("LoadingAds");
        }
    }

    /**
     * Idles the main looper first so callbacks posted to it run, then returns and clears the log
     * so each assert sees only new calls.
     */
    private static List<String> take(Recorder recorder) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>(recorder.calls);
        recorder.calls.clear();
        return calls;
    }

    @Test
    public void rewardedAdCountsFailedLoadsBeforeReportingTheError() {
        Recorder recorder = new Recorder();
        RewardedAdObject ad = new RewardedAdObject(Robolectric.buildActivity(Activity.class).setup().get(), "unit", recorder);
        // Four failures with code 2 still leave Show reporting LoadingAds rather than an error.
        for (int i = 0; i < 4; i++) {
            ad.onRewardedVideoAdFailedToLoad(2);
        }
        ad.Show();
        assertEquals(List.of("LoadingAds"), take(recorder));
        // The fifth failure turns Show's answer into LoadError 2.
        ad.onRewardedVideoAdFailedToLoad(2);
        ad.Show();
        assertEquals(List.of("LoadError 2"), take(recorder));
        // Six seconds of looper time pass with no callback at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("no retry after the fifth failure", List.of(), take(recorder));
        // With errorCode set to -1, Show reports 9999.
        ad.errorCode = -1;
        ad.Show();
        assertEquals(List.of("LoadError 9999"), take(recorder));
        // After a failure with code 3, Show reports LoadError 3 and then CheckLoading -1.
        ad.onRewardedVideoAdFailedToLoad(3);
        ad.Show();
        assertEquals("code 3 starts a new round", List.of("LoadError 3", "CheckLoading -1"), take(recorder));
    }

    @Test
    public void rewardedAdWithoutAWorkingAdServiceReports10000() {
        Recorder recorder = new Recorder();
        RewardedAdObject ad = new RewardedAdObject(Robolectric.buildActivity(Activity.class).setup().get(), "unit", recorder);
        // With the ad object nulled, two CheckLoad calls yield a single CheckLoading 10000, and
        // Show yields LoadError 10000.
        ad.mRewardedVideoAd = null;
        ad.CheckLoad();
        ad.CheckLoad();
        ad.Show();
        assertEquals(List.of("CheckLoading 10000", "LoadError 10000"), take(recorder));
    }
}
