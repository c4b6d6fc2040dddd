/*
 * Exercises purchase code directly below the game API: Google Play in-app and subscription
 * purchases, the action chain that orders a purchase's steps, billing failures, Huawei orders and
 * delivery with resupply. Every outcome goes into the shared results list as one string per
 * callback, and tests compare that list. Each purchase that reaches the store in these runs ends
 * with the user-cancel answer in CANCEL. The host is started and logged in as a guest before each
 * test, and its settle call is made after anything asynchronous before results are read. Server
 * settings come from SDKConfig and from the riversdk.server system property, which one test points
 * elsewhere and then restores.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.example.GameHost;
import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.purchase.actions.DeliverAction;
import com.lanrato.riversdk.core.purchase.actions.NameAction;
import com.lanrato.riversdk.core.purchase.actions.PrepareResupplyAction;
import com.lanrato.riversdk.core.purchase.actions.PurchaseActionChain;
import com.lanrato.riversdk.core.purchase.actions.QueryAction;
import com.lanrato.riversdk.core.purchase.actions.ResupplyAction;
import com.lanrato.riversdk.core.purchase.huawei.presenter.HuaweiPurchasePresenter;
import com.lanrato.riversdk.core.purchase.huawei.utils.HuaweiUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.presenter.BasePurchasePresenter;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.games37.purchase.manager.Games37PurchaseManagerImpl;
import com.lanrato.riversdk.games37.purchase.presenter.Games37HwPurchasePresenterImpl;
import com.lanrato.riversdk.games37.purchase.presenter.Games37PurchasePresenterImpl;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.hms.support.api.pay.ProductPayResultInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Google Play subscription and action-chain purchases up to the store's unpaid answer, and the
 * chain, retry, cache, billing-code and Huawei order rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRulesTest {

    /**
     * The code 10000 followed by the store's cancel message, as recorder and resultRecorder write
     * it.
     */
    private static final String CANCEL = "10000 Unable to buy item (response: 1:User Canceled)";
    /**
     * Google Play key passed in as the chain's first input and to the presenter's purchase calls.
     */
    private static final String KEY = SDKConfig.GOOGLE_API_KEY;

    private GameHost host;
    /**
     * Every recorder appends here; JUnit builds a new instance per test, so each test starts with
     * an empty list.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new GameHost().start(null);
        host.run("sqSDKGuestLogin");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void subscriptionReachesStoreAndEndsUnpaid() throws Exception {
        SDKCallback game = new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                // Only the code and message are kept, so CANCEL matches this shape too.
                results.add(code + " " + result.get("msg"));
            }
        };
        // The same callback is registered for the PURCHASE type and also passed to the call, and
        // the test expects one result, not one per route.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, game);
        Games37PurchaseManagerImpl.purchase(host.top(), info("vip_month", 2), game);
        host.settle();
        // Shows the purchase got as far as the store's activity before ending unpaid.
        assertTrue(host.takeEvents().contains("activity com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity"));
        assertEquals(Collections.singletonList(CANCEL), results);
    }

    @Test
    public void actionChainsReachStoreAndEndUnpaid() throws Exception {
        // The in-app chain takes type 1 and the subscription chain type 2, matching what info is
        // given.
        new Games37PurchasePresenterImpl().purchaseWithActionChain(host.top(), KEY, info("gem_60", 1), recorder());
        host.settle();
        new Games37PurchasePresenterImpl().subsPurchaseWithActionChain(host.top(), KEY, info("vip_month", 2), recorder());
        host.settle();
        assertEquals(Arrays.asList(CANCEL, CANCEL), results);
    }

    /** Order, QueryAction's jump to the ConsumeAction step past GetOrderIdAction, then back pressed. */
    @Test
    public void chainRunsInOrderJumpsByNameAndStopsOnCancel() {
        final List<String> ran = new ArrayList<>();
        final Games37PurchasePresenterImpl presenter = new Games37PurchasePresenterImpl();
        // Records each run as name:data and passes its own name on, so each step's recorded data
        // shows which step ran before it.
        class Step extends NameAction<Object> {
            Step(String name) {
                super(name);
            }

            @Override
            public void run(Chain chain, Object data) {
                ran.add(name + ":" + data);
                // Pressing back in the middle of the chain is what should stop it before
                // DeliverAction.
                if (name.equals("ConsumeAction")) {
                    presenter.onBackPressed();
                }
                chain.proceed(name);
            }
        }
        QueryAction query = new QueryAction("QueryAction") {
            @Override
            public void run(Chain chain, Object data) {
                ran.add(name + ":" + data);
                // hasConsume set to true makes handleQuerySuccess jump to ConsumeAction with the
                // purchase list, skipping GetOrderIdAction.
                Map<String, Object> owned = new HashMap<>();
                owned.put("hasConsume", true);
                owned.put("purchase_list", new ArrayList<>());
                handleQuerySuccess((PurchaseActionChain) chain, owned);
            }
        };
        List<NameAction> steps = Arrays.asList(new Step("InitAction"), query, new Step("GetOrderIdAction"),
                new Step("ConsumeAction"), new Step("DeliverAction"));
        // Index 0 starts the chain at InitAction, which receives KEY as its data.
        new PurchaseActionChain(host.top(), steps, 0, info("gem_60", 1), presenter, recorder()).proceed(KEY);
        // Trace: InitAction gets KEY and passes its own name, QueryAction gets "InitAction", then
        // ConsumeAction gets the empty purchase list "[]"; GetOrderIdAction and DeliverAction
        // never appear.
        assertEquals(Arrays.asList("InitAction:" + KEY, "QueryAction:InitAction", "ConsumeAction:[]"), ran);
        // The back press ends the purchase with code -1 and a single result.
        assertEquals(Collections.singletonList("-1 Cancelled by the user."), results);
    }

    /** The store knows neither product: one retry, then details cached earlier carry the order to the store. */
    @Test
    public void failedQueryRetriesOnceThenUsesCachedDetails() throws Exception {
        for (String sku : new String[]{"gem_x", "gem_y"}) {
            // Both lists are cleared per product, so the checks below see only this product's two
            // purchases.
            results.clear();
            ShadowLog.clear();
            buy(sku);
            // The two retryTimes values reported, 0 and then 1, show the first query and exactly
            // one retry.
            assertEquals(Arrays.asList("0", "1"), reportedRetries());
            // Saves the product's details locally, at 1990000 micros in USD, so the next purchase
            // can go on without the store knowing the product.
            new Games37PurchasePresenterImpl().saveGPProductInfo(RuntimeEnvironment.getApplication(), sku,
                    new SkuDetails("{\"productId\":\"" + sku + "\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}"));
            buy(sku);
            // The first purchase's query failure stays in the list, and the second purchase, using
            // the cached details, reaches the store and ends cancelled.
            assertEquals(Arrays.asList("10004 [4]:Error refreshing inventory (querying prices of items)."
                    + " (response: 4:Item unavailable)", CANCEL), results);
        }
    }

    @Test
    public void billingSetupFailsWithoutService() throws Exception {
        // With the billing service's bind action declared unbindable, setup cannot connect and the
        // purchase fails before any store screen.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        new Games37PurchasePresenterImpl().startPurchase(host.top(), KEY, info("gem_60", 1), recorder());
        host.settle();
        // Setup failure is reported as 10003 with the billing helper's message for response 3.
        assertEquals(Collections.singletonList("10003 [3]:Billing service unavailable on device."
                + " (response: 3:Billing Unavailable)"), results);
    }

    /** The stand-in signs back the ids and price it received, so the sign shows what was sent. */
    @Test
    public void huaweiOrderSendsParsedIdsAndPrice() throws Exception {
        Activity activity = host.top();
        // The Huawei app and CP ids are read from the app's configuration through the activity.
        assertEquals("YOUR_HUAWEI_APP_ID", HuaweiUtils.getHuaweiAppId(activity));
        assertEquals("YOUR_HUAWEI_CP_ID", HuaweiUtils.getHuaweiCpId(activity));
        // The price string "USD 0.99" is split into currency and amount before the order is sent.
        Games37PurchaseManagerImpl.getHuaweiOrderId(activity, info("gem_60", 1), "gem_60", "USD 0.99", resultRecorder());
        host.settle();
        assertEquals(1, results.size());
        JSONObject order = new JSONObject(results.get(0));
        // Worked example: the sign is the MD5 of app id + CP id + requestId + "gem_60" + "0.99" +
        // "USD" + secret key, so the amount precedes the currency and the returned requestId takes
        // part.
        assertEquals(MD5Util.getMd5("YOUR_HUAWEI_APP_ID" + "YOUR_HUAWEI_CP_ID" + order.getString("requestId")
                + "gem_60" + "0.99" + "USD" + SDKConfig.SECRETKEY), order.getString("sign"));
    }

    /** A failed Huawei payment reaches the caller with the result's own message, or the code's when there is no result. */
    @Test
    public void huaweiPayFailureAlwaysReachesTheCaller() throws Exception {
        // The failure handler is private, so it is reached by reflection with its exact parameter
        // types.
        Method failed = HuaweiPurchasePresenter.class.getDeclaredMethod("handlePurchaseFailed", Activity.class, int.class,
                ProductPayResultInfo.class, PurchaseInfo.class, BasePurchasePresenter.PurchaseCallback.class);
        failed.setAccessible(true);
        HuaweiPurchasePresenter presenter = new Games37HwPurchasePresenterImpl();
        // With no result object, the message is the presenter's own text for the cancel code.
        failed.invoke(presenter, host.top(), HMSAgent.Pay.PAY_CANCEL, null, info("gem_60", 1), recorder());
        failed.invoke(presenter, host.top(), HMSAgent.Pay.PAY_CANCEL, new ProductPayResultInfo(HMSAgent.Pay.PAY_CANCEL, "r1", "user cancel", null), info("gem_60", 1), recorder());
        // Both calls report 30000 to the caller, differing only in where the message came from.
        assertEquals(Arrays.asList("30000 Payment cancelled.", "30000 user cancel"), results);
    }

    /** An issued order is delivered, an unknown one refused; one whose delivery did not get through is sent again from the saved request. */
    @Test
    public void deliveryAndResupplyPostTheSignedRequest() throws Exception {
        // Two orders are issued: the first for a normal delivery, the second for the one whose
        // delivery will fail.
        for (int i = 0; i < 2; i++) {
            Games37PurchaseManagerImpl.getSDKOrderId(host.top(), info("gem_60", 1),
                    new SkuDetails("{\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}"), resultRecorder());
        }
        host.settle();
        // The order ids are copied out before the list is cleared for the delivery results.
        List<String> orders = new ArrayList<>(results);
        results.clear();
        deliver(orders.get(0));
        deliver("unknown");
        // Points delivery at an address it cannot reach, so this delivery does not get through and
        // the resupply steps take over.
        System.setProperty("riversdk.server", "http://127.0.0.1:1");
        deliver(orders.get(1));
        // The server is restored before the dialog's confirm button resends the saved request, so
        // the retry reaches the real server.
        System.setProperty("riversdk.server", host.server.getUrl());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The second issued order resupplied from the saved request succeeds with an empty map.
        assertEquals(Arrays.asList("success {productId=gem_60}", "0 unknown order", "success {}"), results);
    }

    /** The chain's steps from delivery on, for a paid gem_60 with the given order id. */
    private void deliver(String orderId) throws Exception {
        // The order id rides in developerPayload, which is where delivery reads it from.
        Purchase purchase = new Purchase("inapp", "{\"productId\":\"gem_60\",\"purchaseToken\":\"t1\",\"developerPayload\":\""
                + orderId + "\"}", "signature");
        List<NameAction> steps = Arrays.asList(new DeliverAction("DeliverAction"),
                new PrepareResupplyAction("PrepareResupplyAction"), new ResupplyAction("ResupplyAction"));
        // Starts at DeliverAction with the purchase list, as the chain would after the store
        // returned it.
        new PurchaseActionChain(host.top(), steps, 0, info("gem_60", 1), new Games37PurchasePresenterImpl(), recorder())
                .proceed(Collections.singletonList(purchase));
        host.settle();
    }

    /** gem_x through the presenter's own steps, gem_y through its action chain. */
    private void buy(String sku) throws Exception {
        Games37PurchasePresenterImpl presenter = new Games37PurchasePresenterImpl();
        // Only gem_y takes the action chain, so the retry and cache rules are checked on both code
        // paths.
        if (sku.equals("gem_y")) {
            presenter.purchaseWithActionChain(host.top(), KEY, info(sku, 1), recorder());
        } else {
            presenter.startPurchase(host.top(), KEY, info(sku, 1), recorder());
        }
        host.settle();
    }

    private static List<String> reportedRetries() {
        List<String> retries = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            // Each AppsFlyer log line may hold several retryTimes values; all are collected in log
            // order.
            Matcher m = Pattern.compile("retryTimes=(\\d+)").matcher(item.msg);
            while (m.find()) {
                retries.add(m.group(1));
            }
        }
        return retries;
    }

    private <T> ResultCallback<T> resultRecorder() {
        return new ResultCallback<T>() {
            @Override
            public void onSuccess(int code, T data) {
                // Success records only the data, such as an order id or order JSON, so tests can
                // parse it as it is.
                results.add(String.valueOf(data));
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add(code + " " + msg);
            }

            @Override
            public void onError(int code, String msg) {
                results.add(code + " " + msg);
            }
        };
    }

    private BasePurchasePresenter.PurchaseCallback recorder() {
        return new BasePurchasePresenter.PurchaseCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // Prefixed with "success" so a success map cannot be mistaken for a code and
                // message.
                results.add("success " + map);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> map) {
                results.add("error " + code + " " + msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure has no prefix, so it reads as code and message like CANCEL.
                results.add(code + " " + msg);
            }
        };
    }

    /**
     * Builds the same role and order fields each time; callers pass type 1 for gem products and 2
     * for the monthly subscription.
     */
    private static PurchaseInfo info(String productId, int type) {
        PurchaseInfo info = new PurchaseInfo();
        info.setProductId(productId);
        info.setServerId("s1");
        info.setRoleId("r1");
        info.setRoleName("Hero");
        info.setRoleLevel("3");
        info.setCpOrderId("cp1");
        info.setRemark("x");
        info.setPurchaseType(type);
        return info;
    }
}
