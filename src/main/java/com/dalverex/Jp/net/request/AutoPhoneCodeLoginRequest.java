/*
 * Targets HttpConfig.SecondLogin, and all sending and parameter handling comes unchanged from
 * BaseRequest.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 自动登录 手机号码登录
 */
public class AutoPhoneCodeLoginRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.SecondLogin;
    }
}
