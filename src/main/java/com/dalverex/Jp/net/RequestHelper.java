/*
 * Static entry points that turn a caller's parameter map into one server call each, so calling
 * code never builds request objects or headers itself. Most methods read the current access token
 * from the CurrentUserConfig singleton, put it in a fresh authorization header map, attach the
 * caller's parameters to a new BaseRequest subclass with extraParams, and send it with
 * requestWithHead, which delivers the outcome to the caller's BaseRequest.Callback. Seven methods
 * send through request with no header map at all, and the auto phone-code login forwards a header
 * map supplied by its caller. Three config lookups skip BaseRequest and issue a plain GET through
 * OkhttpUtil to a HttpConfig address with the SdkConfig game id appended. The class keeps no state
 * of its own; anything shared lives in the two config singletons.
 */
package com.dalverex.Jp.net;

import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.HttpConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.OkhttpCallback;
import com.dalverex.Jp.net.request.ApplyRebateRequest;
import com.dalverex.Jp.net.request.AutoPhoneCodeLoginRequest;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.net.request.BindLoginRequest;
import com.dalverex.Jp.net.request.BindPhoneRequest;
import com.dalverex.Jp.net.request.ChangePwdRequest;
import com.dalverex.Jp.net.request.CheckGiftCodeRequest;
import com.dalverex.Jp.net.request.CheckOrderRequest;
import com.dalverex.Jp.net.request.CouponActConfigRequest;
import com.dalverex.Jp.net.request.CouponActListRequest;
import com.dalverex.Jp.net.request.DailySignInRequest;
import com.dalverex.Jp.net.request.ForgetPwdRequest;
import com.dalverex.Jp.net.request.GetCouponByAmountRequest;
import com.dalverex.Jp.net.request.GetCouponRequest;
import com.dalverex.Jp.net.request.GetRebateRewardRequest;
import com.dalverex.Jp.net.request.GetVipCustomerRequest;
import com.dalverex.Jp.net.request.GiftCodeRequest;
import com.dalverex.Jp.net.request.HideDailySignInRequest;
import com.dalverex.Jp.net.request.HideWeComRequest;
import com.dalverex.Jp.net.request.InitRequest;
import com.dalverex.Jp.net.request.InviteReviewRequest;
import com.dalverex.Jp.net.request.MarkWeComRequest;
import com.dalverex.Jp.net.request.OpenServerConfReq;
import com.dalverex.Jp.net.request.PhoneCodeRequest;
import com.dalverex.Jp.net.request.PhonePwdLoginRequest;
import com.dalverex.Jp.net.request.PhoneVerifyLoginRequest;
import com.dalverex.Jp.net.request.ProductInfoRequest;
import com.dalverex.Jp.net.request.RealNameRequest;
import com.dalverex.Jp.net.request.RebateApplyConfigRequest;
import com.dalverex.Jp.net.request.RebateGetConfigRequest;
import com.dalverex.Jp.net.request.ReceiveCouponRequest;
import com.dalverex.Jp.net.request.ReleaseCouponRequest;
import com.dalverex.Jp.net.request.ReportQuestionnaireTimeReq;
import com.dalverex.Jp.net.request.SelectPayDitchRequest;
import com.dalverex.Jp.net.request.SelectRoleRequest;
import com.dalverex.Jp.net.request.SetPwdRequest;
import com.dalverex.Jp.net.request.TapLoginRequest;
import com.dalverex.Jp.net.request.UpdateGameTimeRequest;
import com.dalverex.Jp.net.request.UserInfoRequest;
import com.dalverex.Jp.net.request.VerifyPhoneRequest;
import com.dalverex.Jp.net.request.WeComRequest;
import com.dalverex.Jp.utils.OkhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Every method is static and creates a new request object and header map per call, so nothing is
 * reused between calls and concurrent callers never share a request or its headers.
 */
public class RequestHelper {

    /**
     * The token is read when this method runs, not cached, so a call made after the stored token
     * changes sends the new value; if getAccessToken returns null, Java string concatenation
     * appends the text null to the prefix instead of throwing.
     */
    public static void reportQuestionnaireTime( Map<String, String> params, BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new ReportQuestionnaireTimeReq();
        // Parameters are attached before requestWithHead, the step that sends the request and
        // takes the callback, so they are already on the object when it goes out.
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * The params map is forwarded as given with no keys added here, so every field this call needs
     * must already be in it.
     */
    public static void requestApplyRebate(Map<String, String> params, BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new ApplyRebateRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * No token is read here: the caller's header map is used as is, so whatever authorization it
     * carries is the caller's responsibility, and an empty map sends none.
     */
    public static void requestAutoPhoneCodeLogin( Map<String, String> headers, Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new AutoPhoneCodeLoginRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Sent through request rather than requestWithHead, so no header map is built and the stored
     * access token is never consulted; it can run when CurrentUserConfig holds no token.
     */
    public static void requestBindLogin(Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new BindLoginRequest();
        requestObj.extraParams(params);
        requestObj.request(callback);
    }

    /**
     * Authenticated, so it sends whatever token CurrentUserConfig holds at the moment of the call;
     * it must run after that token has been stored or the header carries a stale or missing value.
     */
    public static void requestBindPhone(final Map<String, String> params, final BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new BindPhoneRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Same authenticated flow; the caller's params reach the request unchanged through
     * extraParams.
     */
    public static void requestChangePwd(Map<String, String> params, final BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new ChangePwdRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * No parameter map is taken and extraParams is never called, so the authorization header is
     * the only caller-side data this request carries.
     */
    public static void requestCheckGiftCode(BaseRequest.Callback callback) {
        // Creating the request before building the headers, as here, or after, as in most methods,
        // makes no difference, because neither step reads the other's result.
        BaseRequest requestObj = new CheckGiftCodeRequest();
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call with caller parameters; the result string reaches the callback through
     * requestWithHead.
     */
    public static void requestCheckOrder(Map<String, String> params, final BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new CheckOrderRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestCoupon(Map<String, String> params, final BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new GetCouponRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged, so any filtering values must be set by
     * the caller.
     */
    public static void requestCouponActConfig(Map<String, String> params, final BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new CouponActConfigRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestCouponActList(Map<String, String> params, final BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new CouponActListRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged, so the amount value must already be in
     * the map.
     */
    public static void requestCouponByAmount(Map<String, String> params, final BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new GetCouponByAmountRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Bypasses BaseRequest: the URL is HttpConfig.GetCustomer with the game id appended directly,
     * so a game id of 1001 gives that string followed by 1001 with no separator added here. No
     * authorization header or parameters are sent, and the result arrives through OkhttpCallback,
     * not BaseRequest.Callback.
     */
    public static void requestCustomerInfo(OkhttpCallback callback) {
        String url = HttpConfig.GetCustomer + SdkConfig.getInstance().getGameId();
        OkhttpUtil.get(url, callback);
    }

    /**
     * No caller parameters are attached; the authorization header is the only data this method
     * supplies.
     */
    public static void requestDailySignIn(BaseRequest.Callback callback) {
        BaseRequest requestObj = new DailySignInRequest();
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Sent without an authorization header through request, so it does not depend on a stored
     * token; everything the server needs must be in params.
     */
    public static void requestForgetPwd(Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new ForgetPwdRequest();
        requestObj.extraParams(params);
        requestObj.request(callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestGetRebateReward(Map<String, String> params, BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new GetRebateRewardRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Like requestCheckGiftCode, this takes no params and calls no extraParams, so only the header
     * is added here.
     */
    public static void requestGiftCode(BaseRequest.Callback callback) {
        BaseRequest requestObj = new GiftCodeRequest();
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Fire-and-forget: the anonymous callback ignores both the response and any error, so the
     * caller gets no signal of success or failure, and nothing here retries a failed call.
     */
    public static void requestHideDailySignInToday() {
        BaseRequest requestObj = new HideDailySignInRequest();
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        // An empty callback object is passed because requestWithHead takes one; both of its
        // methods do nothing, so the result string and any exception are dropped.
        requestObj.requestWithHead(headers, new BaseRequest.Callback() {

            @Override
            public void onResponse(String result) {

            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * Fire-and-forget like requestHideDailySignInToday: no parameters, only the header, and the
     * outcome is discarded by empty callback methods.
     */
    public static void requestHideWeCom() {
        BaseRequest requestObj = new HideWeComRequest();
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        requestObj.requestWithHead(headers, new BaseRequest.Callback() {

            @Override
            public void onResponse(String result) {

            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * Declared as InitRequest rather than BaseRequest and sent through request with neither
     * headers nor caller parameters, so it does not read the access token and can run before one
     * exists.
     */
    public static void requestInit(BaseRequest.Callback callback) {
        InitRequest requestObj = new InitRequest();
        requestObj.request(callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestInviteReview(Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new InviteReviewRequest();
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Same GET pattern as requestCustomerInfo, using HttpConfig.GetJuheAdConfig as the base and
     * appending the game id; no header or parameters are sent.
     */
    public static void requestJuheAdConfig(OkhttpCallback callback) {
        String url = HttpConfig.GetJuheAdConfig + SdkConfig.getInstance().getGameId();
        OkhttpUtil.get(url, callback);
    }

    /**
     * Fire-and-forget: no parameters, only the header, and both response and error are ignored by
     * the empty callback.
     */
    public static void requestMarkWeCom() {
        BaseRequest requestObj = new MarkWeComRequest();
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        requestObj.requestWithHead(headers, new BaseRequest.Callback() {

            @Override
            public void onResponse(String result) {

            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    /**
     * Declared with the concrete type OpenServerConfReq, which changes nothing in the flow:
     * params, then the authorization header, then requestWithHead.
     */
    public static void requestOpenServerConfig(Map<String, String> params, BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        OpenServerConfReq requestObj = new OpenServerConfReq();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Sent through request with no header, so it works without a stored token; the params map must
     * hold everything the call needs.
     */
    public static void requestPhoneCode(Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new PhoneCodeRequest();
        requestObj.extraParams(params);
        requestObj.request(callback);
    }

    /**
     * Unauthenticated like requestPhoneCode; params are the only data sent from here.
     */
    public static void requestPhoneLogin( Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new PhoneVerifyLoginRequest();
        requestObj.extraParams(params);
        requestObj.request(callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestProductInfo( Map<String, String> params, BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new ProductInfoRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Unauthenticated: request is used, so no token is read and the caller's params are the whole
     * payload from this side.
     */
    public static void requestPwdLogin( Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new PhonePwdLoginRequest();
        requestObj.extraParams(params);
        requestObj.request(callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestRealName(Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new RealNameRequest();
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestRebateApplyConfig(Map<String, String> params, BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new RebateApplyConfigRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestRebateGetConfig(Map<String, String> params, BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new RebateGetConfigRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestReceiveCoupon(Map<String, String> params, BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new ReceiveCouponRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestReleaseCoupon(Map<String, String> params, final BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new ReleaseCouponRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Same GET pattern as requestCustomerInfo with HttpConfig.GetRewardAdConfig as the base; the
     * game id from SdkConfig is appended with no separator added here.
     */
    public static void requestRewardAdConfig(OkhttpCallback callback) {
        String url = HttpConfig.GetRewardAdConfig + SdkConfig.getInstance().getGameId();
        OkhttpUtil.get(url, callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestSelectPayDitch(Map<String, String> params, BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new SelectPayDitchRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call; the final modifier on params does not change behavior, since no inner
     * class captures it.
     */
    public static void requestSelectRole(final Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new SelectRoleRequest();
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestSetPwd(final Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new SetPwdRequest();
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Unauthenticated: sent through request, so neither a token nor a header map is involved.
     */
    public static void requestTapLogin(Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new TapLoginRequest();
        requestObj.extraParams(params);
        requestObj.request(callback);
    }

    /**
     * Authenticated call; each call sends the token current at that moment, so repeated calls
     * across a token change use the newer one.
     */
    public static void requestUpdateGameTime(Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new UpdateGameTimeRequest();
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * No params: the authorization header alone is added here, and the concrete UserInfoRequest
     * type is used only for the declaration.
     */
    public static void requestUserInfo(BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        UserInfoRequest requestObj = new UserInfoRequest();
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestVerifyPhone(Map<String, String> params, BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        BaseRequest requestObj = new VerifyPhoneRequest();
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * No params are attached; only the authorization header is added before sending.
     */
    public static void requestVipCustomerConfig(final BaseRequest.Callback callback) {
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        GetVipCustomerRequest requestObj = new GetVipCustomerRequest();
        requestObj.requestWithHead(headers, callback);
    }

    /**
     * Authenticated call; params are forwarded unchanged.
     */
    public static void requestWeCom( Map<String, String> params, BaseRequest.Callback callback) {
        BaseRequest requestObj = new WeComRequest();
        Map<String, String> headers = new HashMap<>();
        String accessToken = CurrentUserConfig.getInstance().getAccessToken();
        headers.put("authorization", "Bearer" + accessToken);
        requestObj.extraParams(params);
        requestObj.requestWithHead(headers, callback);
    }
}
