/*
 * Directs BaseRequest's shared parameters and send methods to HttpConfig.TapLogin.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * tap登录
 */
public class TapLoginRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.TapLogin;
    }

}
