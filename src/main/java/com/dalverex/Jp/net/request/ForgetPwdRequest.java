/*
 * Overrides only getUrl, which sends the inherited requests to HttpConfig.ForgetPassword.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 找回密码
 */
public class ForgetPwdRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.ForgetPassword;
    }
}
