/*
 * Assembles the parameter maps from which the SDK's web pages are opened. Each call reads the
 * current user, role and SDK configuration from the UserInformation and SDKInformation singletons.
 * Most builders first encode page-specific values into a forward URL with
 * WebViewUtil.parseMap2URL. They then return a passport direct-login set whose "url" entry is the
 * login endpoint and whose "forward" entry is that page. getSelectChargeMap instead returns the
 * store page itself under "url", and the recharge and user-center pages share getDirLoginParamsMap
 * for the login wrapper. Games37WebViewUtils.getUrl consumes each map by removing "url" as the
 * base and appending the remaining entries to it.
 */
package com.lanrato.riversdk.games37.utils;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.games37.purchase.dao.Games37PurchaseDao;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 处理Wbeview需要连接的参数封装
 */
public class Games37WebParamsWrapper{
    /**
     * Value of the origin query parameter on the FAQ forward page.
     */
    public static final String ORIGIN = "android";

    /**
     * Builds the help-desk entry. The forward page carries role, language and account details,
     * while the outer map signs the login account with SECRETKEY. The timestamp is read once and
     * used both inside the token and as the timeStamp entry, so the hash can be reproduced from
     * the values that are sent.
     */
    public static Map<String, Object> getFAQMap(Activity activity) {
        Map<String, Object> configParamsMap = new HashMap<>();
        String serverId = UserInformation.getInstance().getServerId();
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String userId = UserInformation.getInstance().getUserId();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleName = UserInformation.getInstance().getRoleName();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");

        // The token is the MD5 of the three strings joined with no separator. For example, account
        // "abc" and timestamp "1000" hash the text "abc1000" followed by the secret key.
        String token = MD5Util.getMd5(loginAccount + timeStamp + secretKey);

        StringBuffer urlBuilder = new StringBuffer("https://support.sdk.example/create");
        String language = UserInformation.getInstance().getAppLanguage();
        String country = SDKInformation.getInstance().getCountry();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("origin", ORIGIN);
        paramMap.put("apiLevel", Build.VERSION.SDK_INT);
        paramMap.put("gameId", productId);
        paramMap.put("serverId", serverId);
        paramMap.put("roleId", roleId);
        paramMap.put("roleName", roleName);
        // Language and country are joined with an underscore, so "en" and "US" give "en_US". A
        // null part appears as the text "null" through string concatenation.
        paramMap.put("language", language + "_" + country);
        paramMap.put("loginAccount", loginAccount);

        // The forward page is fully encoded here, before it is nested as a single value of the
        // outer map.
        String forwardUrl = WebViewUtil.parseMap2URL(urlBuilder.toString(), paramMap);
        paramMap.clear();



        // This entry is the base URL. getUrl strips it out and appends the other four entries to
        // it.
        configParamsMap.put("url", "https://passport.sdk.example/login/dirLogin");
        configParamsMap.put("loginName", loginAccount);
        configParamsMap.put("timeStamp", timeStamp);
        configParamsMap.put("token", token);
        configParamsMap.put("forward", forwardUrl);
        return configParamsMap;
    }

    /**
     * Wraps an already built forward URL in the passport direct-login parameters used by the
     * recharge and user-center pages. Besides the token over login account, timestamp and
     * SECRETKEY, it sends the stored login token, the sign and the game identifiers. Values pass
     * through a Bundle and a RequestEntity and are copied into a fresh map. Any null value
     * reaching the copy loop becomes an empty string rather than being dropped, unlike in the
     * recharge builders.
     */
    private static Map<String, Object> getDirLoginParamsMap(String forward) {
        Map<String, Object> configParamsMap = new HashMap<>();
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String language = UserInformation.getInstance().getAppLanguage();
        String serverId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String loginToken = UserInformation.getInstance().getLoginToken();
        String userId = UserInformation.getInstance().getUserId();
        String passPortKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");
        String param = loginAccount + "*" + productId + "*" + serverId;
        String token = MD5Util.getMd5(loginAccount + timeStamp + secretKey);
        Bundle paramsBundle = new Bundle();
        // The user id goes into sign, not the login account. The recharge
        // builders use the same order.
        String sign = MD5Util.getMd5(gameCode + serverId + userId + timeStamp);
        // The endpoint travels with the other values and ends up as the "url" entry that getUrl
        // later removes.
        paramsBundle.putString("url", "https://passport.sdk.example/login/dirLogin");
        paramsBundle.putString("loginName", loginAccount);
        paramsBundle.putString("loginToken", loginToken);
        paramsBundle.putString("sign", sign);
        paramsBundle.putString("timeStamp", timeStamp);
        // zone carries only the app language, without the country.
        paramsBundle.putString("zone", language);
        paramsBundle.putString("forward", forward);
        paramsBundle.putString("reviewState", "1");
        paramsBundle.putString("serverId", serverId);
        paramsBundle.putString("gameId", productId);
        paramsBundle.putString("gameCode", gameCode);
        paramsBundle.putString("token", token);
        RequestEntity requestEntity = new RequestEntity(paramsBundle);
        Set<Map.Entry<String, String>> entries = requestEntity.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();
            configParamsMap.put(key, value == null ? "" : value.toString());
        }
        return configParamsMap;
    }

    /**
     * Builds the mobile store page for a purchase and wraps it with getDirLoginParamsMap. Server,
     * role, product and remark come from the Games37PurchaseDao instance for this activity, not
     * from UserInformation. The store page gets its own timestamp and sign, read separately from
     * the ones the login wrapper creates, so the two timestamps can differ.
     */
    public static Map<String, Object> getRechargeMap(Activity activity) {
        PurchaseDao purchaseDao = Games37PurchaseDao.getInstance();
        Map<String, Object> configParamsMap = new HashMap<>();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String serverId = purchaseDao.getServerId(activity);
        String roleId = purchaseDao.getRoleId(activity);
        String roleName = purchaseDao.getRoleName(activity);
        String roleLevel = purchaseDao.getRoleLevel(activity);
        String userName = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String productID = purchaseDao.getProductId(activity);
        String remark = purchaseDao.getRemark(activity);
        // The sign is the MD5 of gameCode, serverId, user id and timestamp concatenated. With "g",
        // "s1", "u9" and "1000", the hashed text is "gs1u91000".
        String sign = MD5Util.getMd5(gameCode + serverId + userName + timeStamp);

        StringBuffer urlBuilder = new StringBuffer("https://store.sdk.example/en/mobile/");
        Map<String, Object> paramMap = new HashMap<>();

        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel);
        // hideSDKLogo is "0" unless the SDK's meta-data flag is true; see getHideSDKLogo.
        bundle.putString("hideSDKLogo", getHideSDKLogo());
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", userName);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("platformId", String.valueOf(1));
        bundle.putString("version", String.valueOf(1));
        bundle.putString("sign", sign);
        bundle.putString("productId", productID);
        bundle.putString("remark", remark);
        RequestEntity requestEntity = new RequestEntity(bundle);
        Set<Map.Entry<String, String>> entries = requestEntity.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null values are dropped, so the store URL omits those parameters instead of carrying
            // empty ones.
            if (value != null) {
                paramMap.put(key, value.toString());
            }
        }

        String url = WebViewUtil.parseMap2URL(urlBuilder.toString(), paramMap);
        paramMap.clear();
        // The encoded store URL becomes the forward value of the login wrapper, and the wrapper's
        // map is what this method returns.
        return getDirLoginParamsMap(url);
    }

    /**
     * Returns the payment-method selection page without the passport wrapper. "url" is the store
     * select page, and getUrl turns the remaining entries into its query parameters. Those entries
     * carry a sign built the same way as in getRechargeMap. Role data comes from
     * Games37PurchaseDao, and entries whose value is null are omitted.
     */
    public static Map<String, Object> getSelectChargeMap(Activity activity) {
        PurchaseDao purchaseDao = Games37PurchaseDao.getInstance();
        Map<String, Object> configParamsMap = new HashMap<>();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String serverId = purchaseDao.getServerId(activity);
        String roleId = purchaseDao.getRoleId(activity);
        String roleName = purchaseDao.getRoleName(activity);
        String roleLevel = purchaseDao.getRoleLevel(activity);
        String userName = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String sign = MD5Util.getMd5(gameCode + serverId + userName + timeStamp);

        // Put before the bundle entries as the base URL that getUrl later removes from the map.
        configParamsMap.put("url", "https://store.sdk.example/en/select");
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("serverId", serverId);
        bundle.putString("roleId", roleId);
        bundle.putString("roleName", roleName);
        bundle.putString("roleLevel", roleLevel);
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        RequestEntity requestEntity = new RequestEntity(bundle);
        Set<Map.Entry<String, String>> entries = requestEntity.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value != null) {
                configParamsMap.put(key, value.toString());
            }
        }
        return configParamsMap;
    }

    /**
     * Builds the forum entry in the same shape as getFAQMap. Its forward page carries only the API
     * level, a fixed game id and the bare language without country. The token uses the fixed key
     * below rather than SECRETKEY from the SDK config. gameId is repeated at the outer level with
     * the same fixed value as game_id.
     */
    public static Map<String, Object> getBBSMap(Activity activity) {
        Map<String, Object> configParamsMap = new HashMap<>();
        String serverId = UserInformation.getInstance().getServerId();
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String secretKey = "YOUR_BBS_SECRET_KEY";

        String token = MD5Util.getMd5(loginAccount + timeStamp + secretKey);

        StringBuffer urlBuilder = new StringBuffer("https://res.sdk.example/bbs_sdk/");
        String language = UserInformation.getInstance().getAppLanguage();
        String country = SDKInformation.getInstance().getCountry();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("apiLevel", Build.VERSION.SDK_INT);
        paramMap.put("game_id", String.valueOf(6));
        paramMap.put("lang", language);

        String forwardUrl = WebViewUtil.parseMap2URL(urlBuilder.toString(), paramMap);
        paramMap.clear();

        configParamsMap.put("url", "https://passport.sdk.example/login/dirLogin");
        configParamsMap.put("loginName", loginAccount);
        configParamsMap.put("timeStamp", timeStamp);
        configParamsMap.put("token", token);
        configParamsMap.put("forward", forwardUrl);
        configParamsMap.put("gameId", String.valueOf(6));

        return configParamsMap;
    }

    // "1" hides the SDK logo, "0" shows it
    private static String getHideSDKLogo() {
        // The meta-data lookup defaults to false, so an absent key yields "0".
        boolean hideSdkLogo = SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.HideSDKLogo", false);
        if (!hideSdkLogo) {
            return "0";
        }
        return "1";
    }

    // Device User info Center
    public static Map<String, Object> getUserCenterMap(Activity activity, Bundle bundle) {
        // Builds the account-center entry. The bundle must not be null, because its "url" is read
        // directly. An empty url falls back to the default passport page. The role fields here
        // come from UserInformation, and the resulting forward page is wrapped by
        // getDirLoginParamsMap.
        Map<String, Object> configParamsMap = new HashMap<>();
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String userLanguage = UserInformation.getInstance().getAppLanguage();
        String country = SDKInformation.getInstance().getCountry();
        String serverId = UserInformation.getInstance().getServerId();
        String roleId = UserInformation.getInstance().getRoleId();
        String roleName = UserInformation.getInstance().getRoleName();
        String roleLevel = UserInformation.getInstance().getRoleLevel();


        String userId = UserInformation.getInstance().getUserId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String deviceType = SDKInformation.getInstance().getDeviceType();

        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String passPortKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");
        String forward = bundle.getString("url");
        if (StringVerifyUtil.isEmpty(forward)) {
            forward = "https://res.sdk.example/passport/#";
        }
        StringBuffer urlBuilder = new StringBuffer(forward);

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("devicePlate", deviceType);

        paramMap.put("gameId", productId);
        paramMap.put("serverId", serverId);
        paramMap.put("roleId", roleId);
        paramMap.put("roleName", roleName);
        paramMap.put("roleLevel", roleLevel);
        paramMap.put("language", userLanguage);
        paramMap.put("country", country);
        paramMap.put("userName", loginAccount);
        paramMap.put("userId", userId);

        String forwardUrl = WebViewUtil.parseMap2URL(urlBuilder.toString(), paramMap);

        return getDirLoginParamsMap(forwardUrl);
    }

    /**
     * Builds the notification page entry from the role fields and target page the caller puts in
     * the bundle, not from the stored user role. There is no default page: the bundle's "url" goes
     * straight into new StringBuffer, which throws NullPointerException when it is null. Unlike
     * the FAQ and forum entries, its token is signed with PASSPORTKEY, and the outer map also
     * carries zone.
     */
    public static Map<String, Object> getNotificationFunctionMap(Activity activity, Bundle bundle) {
        Map<String, Object> configParamsMap = new HashMap<>();
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String userLanguage = UserInformation.getInstance().getAppLanguage();
        String country = SDKInformation.getInstance().getCountry();
        String serverId = bundle.getString("serverId");
        String roleId = bundle.getString("roleId");
        String roleLevel = bundle.getString("roleLevel");
        String roleName = bundle.getString("roleName");

        String timeStamp = CommonUtils.getSystemTimeMillis();
        String deviceType = SDKInformation.getInstance().getDeviceType();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String passPortKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("PASSPORTKEY");
        // Joins account, product and server with asterisks, for example "abc*p1*s2".
        String param = loginAccount + "*" + productId + "*" + serverId;
        String userId = UserInformation.getInstance().getUserId();
        String forward = bundle.getString("url");
        StringBuffer urlBuilder = new StringBuffer(forward);

        Map<String, Object> paramMap = new HashMap<>();
        // Several values go out under two names each: serverId and sid, the product id as gameId
        // and game_id, and the account as userName and loginAccount.
        paramMap.put("devicePlate", deviceType);
        paramMap.put("plat", deviceType);
        paramMap.put("gameId", productId);
        paramMap.put("serverId", serverId);
        paramMap.put("zone", userLanguage);
        paramMap.put("country", country);
        paramMap.put("userName", loginAccount);
        paramMap.put("origin", "sdk");
        paramMap.put("loginAccount", loginAccount);
        paramMap.put("sdkToken", "android-app");
        paramMap.put("params", param);
        paramMap.put("game_id", productId);
        paramMap.put("gameCode", gameCode);
        paramMap.put("userId", userId);
        paramMap.put("sid", serverId);
        paramMap.put("plat", deviceType);
        paramMap.put("roleName", roleName);
        paramMap.put("roleLevel", roleLevel);
        paramMap.put("role_id", roleId);
        paramMap.put("timeStamp", timeStamp);
        paramMap.put("cid", "sdk");
        paramMap.put("scid", "sdk");



        String forwardUrl = WebViewUtil.parseMap2URL(urlBuilder.toString(), paramMap);
        paramMap.clear();

        // The token is computed after the forward URL but with the same timestamp, which is also
        // sent as timeStamp inside the forward page.
        String token = MD5Util.getMd5(loginAccount + timeStamp + passPortKey);
        configParamsMap.put("url", "https://passport.sdk.example/login/dirLogin");
        configParamsMap.put("loginName", loginAccount);
        configParamsMap.put("token", token);
        configParamsMap.put("timeStamp", timeStamp);
        configParamsMap.put("zone", userLanguage);
        configParamsMap.put("forward", forwardUrl);
        return configParamsMap;
    }

}
