/*
 * Sends the shared BaseRequest parameters to the HttpConfig.PasswordLogin address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 手机号密码登录
 */
public class PhonePwdLoginRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.PasswordLogin;
    }
}
