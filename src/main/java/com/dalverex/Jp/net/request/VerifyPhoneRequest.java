/*
 * Points BaseRequest's request and requestWithHead at the HttpConfig.VerifyPhone address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 校验手机验证码
 */
public class VerifyPhoneRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.VerifyPhone;
    }
}
