/*
 * Overrides only getUrl, so BaseRequest's requests go to HttpConfig.GetPhoneCode.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 获取手机号验证码
 */
public class PhoneCodeRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.GetPhoneCode;
    }
}
