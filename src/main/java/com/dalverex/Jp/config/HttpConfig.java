/*
 * Builds every server endpoint address once, when the class is first loaded. The base comes from
 * the dalverex.api.url system property, with a built-in default, and most endpoints are that base
 * followed by the ServerVer segment and a path. The customer-service address skips the version,
 * and the coupon-rule address is a format string whose %s must be filled with String.format before
 * use. Because the base is read at class load, setting the property later changes none of these
 * strings.
 */
package com.dalverex.Jp.config;

/**
 * HTTP服务配置信息
 */
public class HttpConfig {

    // ---------------主环境-----------------
    public static final String Url = System.getProperty("dalverex.api.url", "https://api.vendor.example/api/");
    /**
     * Url must stay declared above the endpoint fields: it is not a compile-time constant, and
     * static initialisers run in textual order, so a field built before it would see null.
     * ServerVer is a constant and is inlined either way.
     */
    public static final String ServerVer = "v2";

    // 客服地址
    public static final String GetCustomer = Url + "getCustomer/";

    // 优惠券说明地址
    public static final String CouponRuleUrl = "https://www.vendor.example/privacy/%s/coupon.html";

    /**
     * Unlike the other addresses these two are not final, so any code can replace them at runtime.
     */
    public static String UserProtocolUrl = "http://www.vendor.example/privacy.php";
    public static String PrivacyPolicyUrl = "http://www.vendor.example/privacy.php";

    /**
     * With the base ending in a slash, buildUrl yields the base followed by v2/init.
     */
    public static final String Init = buildUrl("/init");
    public static final String TapLogin = buildUrl("/login/tapLogin");
    public static final String PhoneLogin = buildUrl("/login/mobileLogin");
    public static final String GetPhoneCode = buildUrl("/sendmsg");
    public static final String SetPassword = buildUrl("/user/setPassword");
    public static final String PasswordLogin = buildUrl("/login/passwordLogin");
    public static final String ForgetPassword = buildUrl("/login/forgetPassword");
    public static final String SecondLogin = buildUrl("/user/secondLogin");
    public static final String RealName = buildUrl("/user/verifyRealName");
    public static final String UpdatePlayGameTime = buildUrl("/updatePlayGameTime");
    public static final String ChooseRole = buildUrl("/user/chooseRole");
    public static final String GetProductInfo = buildUrl("/order/getProductInfo");
    public static final String SelectPay = buildUrl("/order/payOrder");
    public static final String PayResult = buildUrl("/order/checkOrder");
    public static final String GetUserInfo = buildUrl("/user/getUserInfo");
    public static final String VerifyPhone = buildUrl("/user/verifyMsgCode");
    public static final String BindPhone = buildUrl("/user/alertMobile");
    public static final String ChangePassword = buildUrl("/user/alertPassword");
    public static final String RoleLogin = buildUrl("/login/roleLogin");

    // 激活码
    public static final String GetGiftCode = buildUrl("/getCode");
    public static final String CheckGiftCode = buildUrl("/getCodeLater");

    // 加微信
    public static final String GetInviteInfo = buildUrl("/getInviteInfo");
    public static final String GetWeixinInfo = buildUrl("/getWeixinInfo");
    public static final String InviteWeixin = buildUrl("/inviteWeixin");

    // 每日签到
    public static final String DailySignIn = buildUrl("/dailySignIn");

    // 不再提醒
    public static final String NoRemind = buildUrl("/noRemind");

    // 完成加微加群任务
    public static final String InviteWeixinMark = buildUrl("/inviteWeixinMark");

    // 视频广告配置
    public static final String GetRewardAdConfig = buildUrl("/getAdConfig/");

    // 聚合视频广告配置
    public static final String GetJuheAdConfig = buildUrl("/getJhAdConfig/");

    // 开服提示弹窗
    public static final String GetOpenServerConfig = buildUrl("/getPopup/");

    // 返利审核通知
    public static final String GetRebateApplyConfig = buildUrl("/transferDetail");
    // 返利申请补录
    public static final String ApplyRebate = buildUrl("/transferApply");
    // 领取返利审核通知
    public static final String GetRebateGetConfig = buildUrl("/transferReward");
    // 领取返利
    public static final String GetRebateReward = buildUrl("/rewardReceive");

    // VIP客服提醒
    public static final String GetVipCustomer = buildUrl("/getInviteVipInfo");

    // 问卷上报
    public static final String ReportQuestionnaireTime = buildUrl("/questionReport");

    
    // 代金券
    public static final String GetCoupon = buildUrl("/userCoupon");

    public static final String GetCouponByAmount = buildUrl("/userCouponByAmount");

    public static final String ReleaseCoupon = buildUrl("/couponRelease");
    
    public static final String GetCouponActList = buildUrl("/activityList");

    public static final String GetCouponActConfig = buildUrl("/activityDetail");

    public static final String ReceiveCoupon = buildUrl("/couponReceive");

    /**
     * Plain concatenation with no separator added: the base must end in a slash and each path must
     * start with one. A path with a trailing slash, such as the ad-config ones, keeps it, so that
     * address ends in a slash.
     */
    private static String buildUrl(String intf) {
        return Url + ServerVer + intf;
    }

}
