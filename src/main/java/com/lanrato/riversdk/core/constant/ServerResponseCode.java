/*
 * Collects the integer result codes the SDK reports. Small positive values are Google billing
 * failures, values near 120000 are user-system and purchase errors, and negative values cover
 * signature, IP blacklist, app-key, account and Google sign-in failures. The values are used as
 * lookup keys for error guide texts.
 */
package com.lanrato.riversdk.core.constant;

public class ServerResponseCode {

    /**
     * Also used as a threshold: SDKCallbackProxy maps any bracketed message code above this value
     * that has no guide of its own to this code's guide.
     */
    public static int INTERNAL_EXCEPTION = 121000;// 通用的用户体系内部错误兜底

    /**
     * 谷歌支付服务连接失败
     */
    public static int GOOGLE_BILLING_UNAVAILABLE_EXCEPTION = 3;
    /**
     * 谷歌支付订单查询失败
     */
    public static int GOOGLE_RESPONSE_EXCEPTION = 6;
    /**
     * 谷歌支付有未消耗掉的请求
     */
    public static int GOOGLE_PRODUCT_UNCONSUME_EXCEPTION = 7;

    /**
     * 角色校验失败
     */
    public static int ROLE_VERIFY_EXCEPTION = 120002;
    /**
     * 服务器请求失败
     */
    public static int GAME_INFO_EXCEPTION = 120001;
    /**
     * 下单时关闭界面，查询订单状态
     */
    public static int PURCHASE_CLOSE_EXCEPTION = 120010;
    /**
     * 查询购买订单失败
     */
    public static int PURCHASE_QUERY_EXCEPTION = 10004;

    // rsa 签名校验异常
    public static int SIGN_VERIFY_EXCEPTION = -100005;
    // IP黑名单
    public static int IP_BLACK_LIST_EXCEPTION = -100007;
    // APPKEY参数错误
    public static int APP_INFO_EXCEPTION = -100107;

    // GG 账号邮箱 不存在
    public static int GUESS_LOGIN_EXCEPTION = -400006;

    // -1000以下为google内部抛出的异常
    public static int GOOGLE_SIGN_VERIFY_EXCEPTION = -1003;
    /**
     * Codes from -1000 downward, such as this one, are raised by Google's own sign-in or UI flow
     * rather than by the server.
     */
    public static int GOOGLE_ACTIVITY_SHOW_EXCEPTION = -1002;
}
