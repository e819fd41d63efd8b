/*
 * Sends BaseRequest's parameters, plus any extras, to the HttpConfig.SetPassword address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 设置密码
 */
public class SetPwdRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.SetPassword;
    }
}
