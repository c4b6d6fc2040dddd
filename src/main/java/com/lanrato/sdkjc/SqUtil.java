/*
 * Bridges a Unity game to a native account, payment and FAQ SDK, to AppsFlyer event tracking, and
 * to a rewarded-ad wrapper, all through static methods. Init must run first: it stores the
 * activity in _context and creates the shared riverSDKApi that nearly every other method uses
 * without a null check. Unity-facing calls start an SDK operation with an anonymous callback. That
 * callback turns the SDK's result map into JSON with AndroidToUnity.JSONStringer and sends it back
 * through AndroidToUnity.SendSDKMessage under a fixed message name. Rewarded-ad events use the
 * same path under the single message name "RewardedAd".
 */
package com.lanrato.sdkjc;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqUtil {

    /**
     * Names of the messages sent to Unity. The methods below pass matching string literals instead
     * of these constants, so editing a constant alone does not change what is sent.
     */
    public static final String BUILD_FAIL = "buildFail";
    public static final String BUILD_SUCCESS = "buildSuccess";
    public static final String LOGIN_FAIL = "loginFail";
    public static final String LOGIN_OUT = "loginOut";
    public static final String LOGIN_STATUS = "loginStatus";
    public static final String LOGIN_SUCCESS = "loginSuccess";
    public static final String RECHAGE_FAIL = "rechageFail";
    public static final String RECHAGE_SUCCESS = "rechargeSuccess";
    public static final String REQUIRE_ITEM_PRICE_FAIL = "requireItemPriceFail";
    public static final String REQUIRE_ITEM_PRICE_SUCCESS = "requireItemPriceSuccess";

    /**
     * Set to true at the end of the first Init and never cleared in this class.
     */
    public static boolean isCreate = false;
    /**
     * Created once by initUtil and shared by every login, bind, purchase, price and FAQ call; any
     * of those calls made before Init throws a NullPointerException.
     */
    public static RiverSDKApi riverSDKApi;
    /**
     * Activity passed to every SDK call and used to post work to the UI thread; it is replaced on
     * each Init.
     */
    private static AtlasPluginDemoActivity _context;

    static public String rewardKey = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Entry point that must run before any other method here. A second call only logs a warning,
     * still swaps in the new activity and reruns initUtil.
     */
    public static void Init(AtlasPluginDemoActivity context) {
        if (isCreate) {
            Log.d(AtlasPluginDemoActivity.TAG, "----------sqInit-----------------重复初始化");
        }
        _context = context;
        initUtil();
        // Set only after initUtil returns, so the duplicate check above stays false throughout the
        // first call.
        isCreate = true;
    }

    /**
     * Builds the SDK object only once. A second Init skips both sqSDKInit and onCreate, so the SDK
     * keeps the activity it got first, while _context points to the newer one.
     */
    private static void initUtil() {
        if (riverSDKApi == null) {
            riverSDKApi = new RiverSDKApi("37games");
            // The init callback only logs the result fields; it sends nothing to Unity and does
            // not check the code.
            riverSDKApi.sqSDKInit(_context, new SDKCallback() {

                @Override
                public void onResult(int code, Map<String, String> result) {
                    Log.d(AtlasPluginDemoActivity.TAG, "----------sqSDKInit-------------"
                            + result.get("packageName") + "  :" + result.get("gid") + "  :" + result.get("pid") + " :" + result.get("ptCode") + " :" + result.get("device") + " :" + result.get("channelId"));
                }
            });
            // Runs right after sqSDKInit on the same activity; the SDK is never handed onCreate
            // again here.
            riverSDKApi.onCreate(_context);
        }
        Log.i(AtlasPluginDemoActivity.TAG, "InitSDk----------------");
        // Runs on every Init, but createAndLoadRewardedAd builds the ad object only when none
        // exists.
        InitRewardedAd();
    }
    /**
     * The login entry points all follow the same pattern: start an SDK login, tag the result with
     * the entry point's name, then forward it as loginSuccess or loginFail.
     */
    public static void sqSDKAutoLogin() {
        Log.i(AtlasPluginDemoActivity.TAG, "sqSDKAutoLogin----------------");
        riverSDKApi.sqSDKAutoLogin(_context, new SDKCallback() {

            @Override
            public void onResult(int code, Map<String, String> result) {
                // Writes into the map the SDK handed over, so the JSON sent to Unity carries a
                // "fun" key that tells which login path produced it.
                result.put("fun", "autoLogin");
                // Code 1 is the only success value; every other code, whatever it is, goes to
                // loginFailed.
                if (code == 1) {
                    loginSuccess(result);
                } else {
                    loginFailed(result);
                }
            }
        });
    }


    /**
     * Logs selected fields, then forwards the whole map (including the "fun" tag) as JSON; a
     * missing key just logs as null.
     */
    private static void loginSuccess(Map<String, String> result) {
        String log = "userType:    "
                + "\nuserId:" + result.get("userId") + "    "
                + "\ntimeStamp:" + result.get("timeStamp") + "    "
                + "\ndev:" + result.get("device") + "    "
                + "\ngameCode:" + result.get("gameCode") + "    "
                + "\nchannelId:" + result.get("channelId") + "    "
                + "\nisGPbind:" + result.get("is_gp_bind") + "    "
                + "\nisFBbind:" + result.get("is_fb_bind");
        Log.i(AtlasPluginDemoActivity.TAG, log);

        String jsonParams = AndroidToUnity.JSONStringer(result);
        AndroidToUnity.instance().SendSDKMessage("loginSuccess", jsonParams);
    }

    /**
     * Sends the whole SDK map, with its "fun" tag, under "loginFail" so Unity can see which path
     * failed.
     */
    private static void loginFailed(Map<String, String> result) {
        String jsonParams = AndroidToUnity.JSONStringer(result);
        AndroidToUnity.instance().SendSDKMessage("loginFail", jsonParams);
    }

    public static void sqSDKGuestLogin() {
        Log.i(AtlasPluginDemoActivity.TAG, "sqSDKGuestLogin----------------");
        riverSDKApi.sqSDKGuestLogin(_context, new SDKCallback() {

            @Override
            public void onResult(int code, Map<String, String> result) {
                result.put("fun", "guestLogin");
                if (code == 1) {
                    loginSuccess(result);
                } else {
                    loginFailed(result);
                }
            }
        });
    }

    /**
     * Switches account in two steps when a user is logged in: log out first, then show the login
     * view. When no one is logged in, it shows the view directly.
     */
    public static void switchAcoountLogin() {
        if (riverSDKApi.sqSDKhasLogin()) {
            riverSDKApi.sqSDKLogout(_context, new SDKCallback() {

                @Override
                public void onResult(int code, Map<String, String> result) {

                    // Opened inside the logout callback, so it waits for logout to finish; the
                    // logout code is not checked, so the view opens even if logout failed.
                    riverSDKApi.sqSDKPresentLoginView(_context, new SDKCallback() {

                        @Override
                        public void onResult(int code, Map<String, String> result) {
                            result.put("fun", "switchAcoountLogin");
                            if (code == 1) {
                                loginSuccess(result);
                            } else {
                                loginFailed(result);
                            }
                        }
                    });
                }
            });
        } else {
            // Same handling as the nested branch, so Unity gets an identical "switchAcoountLogin"
            // tag whichever branch ran.
            riverSDKApi.sqSDKPresentLoginView(_context, new SDKCallback() {

                @Override
                public void onResult(int code, Map<String, String> result) {
                    result.put("fun", "switchAcoountLogin");
                    if (code == 1) {
                        loginSuccess(result);
                    } else {
                        loginFailed(result);
                    }
                }
            });

        }
    }


    public static void googleLogin() {
        Log.i(AtlasPluginDemoActivity.TAG, "googleLogin----------------");
        riverSDKApi.sqSDKGoogleLogin(_context, new SDKCallback() {

            @Override
            public void onResult(int code, Map<String, String> result) {
                result.put("fun", "googleLogin");
                if (code == 1) {
                    loginSuccess(result);
                } else {
                    loginFailed(result);
                }
            }
        });
    }

    public static void facbookLogin() {
        riverSDKApi.sqSDKFacebookLogin(_context, new SDKCallback() {

            @Override
            public void onResult(int code, Map<String, String> result) {
                result.put("fun", "facebookLogin");
                if (code == 1) {
                    loginSuccess(result);
                } else {
                    loginFailed(result);
                }
            }
        });
    }

    /**
     * The JSON built inside the callback is discarded: Unity gets "loginOut" with an empty payload
     * whatever code the SDK returns.
     */
    public static void logout() {
        riverSDKApi.sqSDKLogout(_context, new SDKCallback() {

            @Override
            public void onResult(int code, Map<String, String> result) {
                AndroidToUnity.JSONStringer(result);
                AndroidToUnity.instance().SendSDKMessage("loginOut", "");
            }
        });
    }


    /**
     * Answers synchronously through a message rather than a return value: {"status":"true"} or
     * {"status":"false"} under "loginStatus", with the flag as a string.
     */
    public static void judgeHasLogin() {
        Map<String, String> loginResult = new HashMap<String, String>();
        if (riverSDKApi.sqSDKhasLogin()) {
            loginResult.put("status", "true");
            String jsonResult = AndroidToUnity.JSONStringer(loginResult);
            AndroidToUnity.instance().SendSDKMessage("loginStatus", jsonResult);
        } else {
            loginResult.put("status", "false");
            String jsonResult = AndroidToUnity.JSONStringer(loginResult);
            AndroidToUnity.instance().SendSDKMessage("loginStatus", jsonResult);
        }
    }

    /**
     * Shared by bind and unbind results, so both arrive under "buildSuccess" and only the "fun"
     * tag tells them apart.
     */
    private static void bindSuccess(Map<String, String> result) {
        String log = "userId:" + result.get("userId") + "    "
                + "\ndev:" + result.get("device") + "    "
                + "\ngameCode:" + result.get("gameCode") + "    "
                + "\nisGPbind:" + result.get("is_gp_bind") + "    "
                + "\nisFBbind:" + result.get("is_fb_bind") + "    "
                + "\nisLogout:" + result.get("isLogout");
        Log.i(AtlasPluginDemoActivity.TAG, log);

        String jsonParams = AndroidToUnity.JSONStringer(result);
        AndroidToUnity.instance().SendSDKMessage("buildSuccess", jsonParams);
    }
    /**
     * Failure counterpart of bindSuccess: all four bind and unbind calls send failures under
     * "buildFail" with the full SDK map.
     */
    private static void bindFailed(Map<String, String> result) {
        String jsonParams = AndroidToUnity.JSONStringer(result);
        AndroidToUnity.instance().SendSDKMessage("buildFail", jsonParams);
    }

    public static void googleBind() {
        Log.i(AtlasPluginDemoActivity.TAG, "googleBind----------------");
        riverSDKApi.sqSDKBindPlatform(_context, UserType.GOOGLE_TYPE, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                result.put("fun", "googleBind");
                if (code == 1) {
                    bindSuccess(result);
                } else {
                    bindFailed(result);
                }
            }
        });
    }

    public static void googleUnBind() {
        Log.i(AtlasPluginDemoActivity.TAG, "googleUnBind----------------");
        // Unbind reports through bindSuccess/bindFailed too, with the "fun" tag "googleUnBind".
        riverSDKApi.sqSDKUnbindPlatform(_context, UserType.GOOGLE_TYPE, new SDKCallback() {

            @Override
            public void onResult(int code, Map<String, String> result) {
                result.put("fun", "googleUnBind");
                if (code == 1) {
                    bindSuccess(result);
                } else {
                    bindFailed(result);
                }
            }
        });
    }

    public static void facebookBind() {
        Log.i(AtlasPluginDemoActivity.TAG, "facebookBind----------------");
        riverSDKApi.sqSDKBindPlatform(_context, UserType.FACEBOOK_TYPE, new SDKCallback() {

            @Override
            public void onResult(int code, Map<String, String> result) {
                result.put("fun", "facebookBind");
                if (code == 1) {
                    bindSuccess(result);
                } else {
                    bindFailed(result);
                }
            }
        });
    }

    public static void facebookUnBind() {
        Log.i(AtlasPluginDemoActivity.TAG, "facebookUnBind----------------");
        // As with Google, the Facebook unbind result goes under the bind messages, tagged
        // "facebookUnBind".
        riverSDKApi.sqSDKUnbindPlatform(_context, UserType.FACEBOOK_TYPE, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> result) {
                result.put("fun", "facebookUnBind");
                if (code == 1) {
                    bindSuccess(result);
                } else {
                    bindFailed(result);
                }
            }
        });
    }


    /**
     * Starts an in-app purchase from a JSON object sent by Unity. All seven keys must be present,
     * because getString throws on any missing key; the exception is caught and no purchase starts.
     */
    public static void requestSDKRcharge(String jsonParams) {
        Log.i(AtlasPluginDemoActivity.TAG, "requestSDKRcharge----------------");


        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(jsonParams);
        // Unparseable input returns silently, and Unity gets no failure message.
        if (jsonObject == null) return;

        try {
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            String roleLevel = jsonObject.getString("roleLevel");
            String serverId = jsonObject.getString("serverId");
            String productId = jsonObject.getString("productId");
            String cpOrderId = jsonObject.getString("cpOrderId");
            // The JSON key is "remark", but it fills the SDK's ext argument.
            String ext = jsonObject.getString("remark");

            riverSDKApi.sqSDKInAppPurchase(_context, roleId, roleName, roleLevel,
                    serverId, productId, cpOrderId, ext,
                    new SDKCallback() {
                        @Override
                        public void onResult(int status, Map<String, String> result) {

                            // Status 1 is the only success value; the success payload is the SDK
                            // map, and productId is only logged.
                            if (status == 1) {
                                String productId = result.get("productId");
                                String log = "productId: " + productId;
                                Log.i(AtlasPluginDemoActivity.TAG, log);

                                String jsonParams = AndroidToUnity.JSONStringer(result);
                                AndroidToUnity.instance().SendSDKMessage("rechargeSuccess", jsonParams);
                            } else {
                                // On failure the "msg" entry is logged, and the whole map, msg
                                // included, goes to Unity under "rechageFail".
                                String message = result.get("msg");
                                String log = "message: " + message;
                                Log.i(AtlasPluginDemoActivity.TAG, log);
                                String jsonParams = AndroidToUnity.JSONStringer(result);
                                AndroidToUnity.instance().SendSDKMessage("rechageFail", jsonParams);
                            }
                        }
                    });
        } catch (JSONException e) {
            // Exceptions are only printed; the caller is not told the purchase never started.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the SDK for Google SKU details and sends Unity a flat map from SKU id to price string.
     * It is passed a list of ids; a null list throws before the try on the size log.
     */
    static public void uiRequireItemPrice(List<String> list) {
        Log.i(AtlasPluginDemoActivity.TAG, "uiRequireItemPrice----------------list:size = " + (list.size()));
        try {
            riverSDKApi.sqSDKRequestGoogleSkuDetail(_context, list, new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> skuDetailsMap) {
                    Log.i(AtlasPluginDemoActivity.TAG, "uiRequireItemPrice callBack--statusCode: " + statusCode);
                    if (statusCode == 1) {
                        // Each value in the SDK map should be a JSON string. For example
                        // {"sku1":"{\"price\":\"$0.99\"}","sku2":"x"} yields {"sku1":"$0.99"};
                        // sku2 is dropped.
                        Set<Map.Entry<String, String>> set = skuDetailsMap.entrySet();
                        Iterator it = set.iterator();
                        Map<String, String> priceResult = new HashMap<String, String>();
                        while (it.hasNext()) {
                            Map.Entry<String, String> mapEntry = (Map.Entry<String, String>) it.next();
                            String key = mapEntry.getKey();
                            String value = mapEntry.getValue();


                            JSONObject jsonObject = AndroidToUnity.StringToJsonObject(value);

                            String priceValue = "";

                            if (jsonObject != null) {

                                try {
                                    // A missing "price" key throws and is caught, leaving an empty
                                    // string so the entry is skipped below.
                                    priceValue = jsonObject.getString("price");
                                } catch (Exception e) {
                                    priceValue = "";
                                }
                                // Keeps only entries that have a non-empty price, so Unity may get
                                // fewer keys than it asked for, or {} when none parse.
                                if (!priceValue.isEmpty()) {
                                    priceResult.put(key, priceValue);
                                }
                            }
                            Log.i(AtlasPluginDemoActivity.TAG, "key=" + (key) + "---value=" + (value));
                        }

                        String jsonResult = AndroidToUnity.JSONStringer(priceResult);
                        AndroidToUnity.instance().SendSDKMessage("requireItemPriceSuccess", jsonResult);
                    } else {
                        Log.i(AtlasPluginDemoActivity.TAG, "requireItemPrice---------------error:" + statusCode);
                        Iterator iter = skuDetailsMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            Log.i(AtlasPluginDemoActivity.TAG, "key=" + (key) + "---value=" + (value));
                        }
                        // On failure the payload is the bare status code as text, such as "2", and
                        // not JSON.
                        String jsonResult = "" + statusCode;
                        AndroidToUnity.instance().SendSDKMessage("requireItemPriceFail", jsonResult);
                    }
                }
            });
        } catch (Exception e) {
            // Covers only exceptions thrown while starting the request; errors inside the callback
            // are not caught here.
            Log.i(AtlasPluginDemoActivity.TAG, "requireItemPriceError----------------" + e.getMessage());
        }

    }

    /**
     * Parses a JSON array of SKU ids sent by Unity and hands the list to RequireItemRunable on the
     * UI thread. Unparseable input returns with no message to Unity.
     */
    static public void requireItemPrice(String jsonParams) {
        Log.i(AtlasPluginDemoActivity.TAG, "requireItemPrice----------------");

        JSONArray array = AndroidToUnity.StringToJsonArray(jsonParams);
        if (array == null) return;
        try {

            List<String> list = new ArrayList<String>();
            // array.getString converts non-string elements to text, so a numeric id such as 123
            // becomes "123".
            for (int index = 0; index < array.length(); index++) {
                String value = array.getString(index);
                list.add(value);
            }

            RequireItemRunable runAction = new RequireItemRunable(list);
            // The SKU query itself is not made on the calling thread; it runs later on the
            // activity's UI thread.
            _context.runOnUiThread(runAction);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Shows the SDK FAQ view on the UI thread. Both the show and the dismiss events go to Unity
     * under "OpenFAQViewSuccess", told apart only by their msg values.
     */
    public static void presentFAQView() {
        Log.i(AtlasPluginDemoActivity.TAG, "presentFAQView----------------");
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                riverSDKApi.sqSDKPresentFAQView(_context, new ShowViewCallback() {
                    @Override
                    public void onViewShow() {
                        Map<String, String> result = new HashMap<String, String>();
                        result.put("msg", "onViewShow");
                        OpenFAQViewSuccess(result);
                    }

                    @Override
                    public void onViewDismiss() {
                        Map<String, String> result = new HashMap<String, String>();
                        result.put("msg", "onViewDismiss");
                        OpenFAQViewSuccess(result);
                    }
                });
            }
        });


    }

    /**
     * Message name shared by both FAQ callbacks below.
     */
    public static final String OPEN_FAQ_VIEW_SUCCESS = "OpenFAQViewSuccess";

    public static void OpenFAQViewSuccess(Map<String, String> result) {
        String jsonResult = AndroidToUnity.JSONStringer(result);
        AndroidToUnity.instance().SendSDKMessage(OPEN_FAQ_VIEW_SUCCESS, jsonResult);
    }

    public static void openSqSDKPresentGameFAQView() {
        Log.i(AtlasPluginDemoActivity.TAG, "openSqSDKPresentGameFAQView----------------");
    }

    /**
     * Sends under the same message name as OpenFAQViewSuccess, so Unity cannot tell the two
     * senders apart by name.
     */
    public static void OpenGameFAQViewSuccess(Map<String, String> result) {
        String jsonResult = AndroidToUnity.JSONStringer(result);
        AndroidToUnity.instance().SendSDKMessage(OPEN_FAQ_VIEW_SUCCESS, jsonResult);
    }

    /**
     * The JSON keys serverId, roleId and roleName are passed to the SDK as they are. A missing
     * key means nothing is reported.
     */
    static public void reportServerCode(String jsonParams) {
        Log.i(AtlasPluginDemoActivity.TAG, "reportServerCode----------------");

        // Null means the string did not parse; the method returns and reports nothing.
        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(jsonParams);
        if (jsonObject == null) return;

        try {
            String serverId = jsonObject.getString("serverId");
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            Log.i(AtlasPluginDemoActivity.TAG, "reportServerCode----param" +
                    "--serverId:" + serverId + ",roleId:" + roleId + ",roleName:" + roleName);
            // Fire-and-forget: no callback is passed, so Unity is told nothing either way.
            riverSDKApi.sqSDKReportServerCode(_context, serverId, roleId, roleName);
        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an AppsFlyer event from Unity JSON of the form {"eventName":..., "eventValues":{...}}.
     * Every value inside eventValues must be numeric.
     */
    static public void appsflyerUpLoad(String jsonParams) {
        Log.i(AtlasPluginDemoActivity.TAG, "appsflyerUpLoad----------------" + jsonParams);
        JSONObject jsonObject = AndroidToUnity.StringToJsonObject(jsonParams);
        if (jsonObject == null) return;

        try {
            String eventName = jsonObject.getString("eventName");
            // eventValues must be a JSON object; if it is missing or of another type, an exception
            // is thrown and no event is tracked.
            JSONObject eventValue = jsonObject.getJSONObject("eventValues");
            String eventValueString = "";
            Map<String, Object> mapValue = new HashMap<String, Object>();

            Iterator keys = eventValue.keys();
            while (keys.hasNext()) {
                // 获得key
                String key = (String) keys.next();

                // getInt turns numbers and numeric strings into int by truncating, so 2.7 becomes
                // 2; a non-numeric value throws and aborts the whole event.
                int value = eventValue.getInt(key);
                mapValue.put(key, value);

                // Builds a log string only; it is not sent anywhere.
                eventValueString += "key:" + key + ",value:" + value + "\n";

            }

            Log.i(AtlasPluginDemoActivity.TAG, "appsflyerUpLoad---success:" +
                    "eventName:" + eventName + ",eventValue:" + eventValueString);
            // Sends the event with the int map built above; an empty eventValues object still
            // sends the event with an empty map.
            AppsFlyerLib.getInstance().trackEvent(_context, eventName, mapValue);

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads an advertising id the SDK stored in shared preferences, with no new lookup. It returns
     * an empty string before Init, when the key is absent, or on any exception.
     */
    public static String GetGoogleAdvertisingId() {
        String advertisingId = "";
        try {
            // Also requires riverSDKApi, so the preference is read only after initUtil has run,
            // even though the read itself uses only _context.
            if (_context != null && riverSDKApi != null) {
                advertisingId = ApplicationPrefUtils.getString(_context, "RIVERSDK_LOGIN_SP_STORAGE", "PREF_GPID", "");
            }
        } catch (Exception e) {
            Log.v(AtlasPluginDemoActivity.TAG, "GetGoogleAdvertisingId获取失败" + e.getMessage() + e.getStackTrace());
        }
        return advertisingId;
    }

    /**
     * The one rewarded-ad wrapper, created lazily by createAndLoadRewardedAd and shared by every
     * ad method below.
     */
    private static RewardedAdObject _rewardedAdObject;

    public static void InitRewardedAd() {
        createAndLoadRewardedAd();
    }

    /**
     * Runs on the UI thread and creates the ad object first if needed, so CheckLoad never runs on
     * null. The answer arrives through the CheckLoading callback.
     */
    public static void CheckRewardedAdLoading() {
        Log.v(AtlasPluginDemoActivity.TAG, "检测加载情况");
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_rewardedAdObject == null) {
                    InitRewardedAd();
                }
                _rewardedAdObject.CheckLoad();
            }
        });
    }

    /**
     * Same lazy creation as CheckRewardedAdLoading; the outcome comes back through the Playing,
     * PlayComplete or PlayError callbacks.
     */
    public static void PlayRewardedAd() {
        Log.v(AtlasPluginDemoActivity.TAG, "播放视频");
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_rewardedAdObject == null) {
                    InitRewardedAd();
                }
                _rewardedAdObject.Show();
            }
        });
    }

    /**
     * Returns the existing object when there is one, so the ad unit id and callbacks are fixed by
     * the first call.
     */
    public static RewardedAdObject createAndLoadRewardedAd() {

        if (_rewardedAdObject == null) {
            _rewardedAdObject = new RewardedAdObject(_context, rewardKey, createCallBack());
        }
        return _rewardedAdObject;
    }

    /**
     * Each override calls super first, then forwards the event to Unity through ADSSendToUnity
     * under the event's own name.
     */
    public static RewardedAdObjectCallBack createCallBack() {
        return new RewardedAdObjectCallBack() {

            @Override
            public void CloseAds() {
                super.CloseAds();
                // _rewardedAdObject is already set here, so this returns the existing object
                // rather than building a new one.
                createAndLoadRewardedAd();
                ADSSendToUnity("CloseAds", "");
            }

            @Override
            public void LoadError(int errorCode) {

                super.LoadError(errorCode);
                ADSSendToUnity("LoadError", "" + errorCode);
            }

            @Override
            public void LoadingAds() {
                super.LoadingAds();
                //发送开始加载
                ADSSendToUnity("LoadingAds", "");
            }

            @Override
            public void PlayComplete() {
                super.PlayComplete();
                //发送播放完成
                ADSSendToUnity("PlayComplete", "");
            }

            @Override
            public void PlayError(int errorCode) {
                super.PlayError(errorCode);
                //发送播放错误
                ADSSendToUnity("PlayErorr", "" + errorCode);
            }

            @Override
            public void Playing() {
                super.Playing();
                //发送开始播放
                ADSSendToUnity("Playing", "");
            }

            @Override
            public void CheckLoading(int loadState) {
                super.CheckLoading(loadState);
                ADSSendToUnity("CheckLoading", "" + loadState);
            }

        };
    }

    /**
     * Wraps one ad event as {"funName":name,"value":value} under "RewardedAd". For example,
     * LoadError(3) sends {"funName":"LoadError","value":"3"}.
     */
    public static void ADSSendToUnity(String name, String value) {
        Map<String, String> jsonMap = new HashMap();
        jsonMap.put("funName", name);
        jsonMap.put("value", value);
        String json = AndroidToUnity.JSONStringer(jsonMap);
        Log.i(AtlasPluginDemoActivity.TAG, json);
        AndroidToUnity.instance().SendSDKMessage("RewardedAd", json);
    }


    /**
     * Passes the activity resume on to the underlying ad, and does nothing until the ad object and
     * its video ad exist.
     */
    public static void RewardOnResume() {
        if (_rewardedAdObject != null && _rewardedAdObject.mRewardedVideoAd != null) {
            _rewardedAdObject.mRewardedVideoAd.resume(_context);
        }
    }

    /**
     * Pause counterpart of RewardOnResume, guarded by the same two null checks.
     */
    public static void RewardOnPause() {
        if (_rewardedAdObject != null && _rewardedAdObject.mRewardedVideoAd != null) {
            _rewardedAdObject.mRewardedVideoAd.pause(_context);
        }
    }

    /**
     * Destroys the underlying video ad but leaves _rewardedAdObject set, so later ad calls reuse
     * this same wrapper.
     */
    public static void RewardOnDestroy() {
        if (_rewardedAdObject != null && _rewardedAdObject.mRewardedVideoAd != null) {
            _rewardedAdObject.mRewardedVideoAd.destroy(_context);
        }
    }

}
