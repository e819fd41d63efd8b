/*
 * Points BaseRequest's request and requestWithHead at HttpConfig.PhoneLogin.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 手机号验证码登录
 */
public class PhoneVerifyLoginRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.PhoneLogin;
    }
}
