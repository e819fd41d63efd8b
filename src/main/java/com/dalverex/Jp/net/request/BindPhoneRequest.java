/*
 * Sends BaseRequest's parameters, plus any extras, to the HttpConfig.BindPhone address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 绑定手机号
 */
public class BindPhoneRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.BindPhone;
    }
}
