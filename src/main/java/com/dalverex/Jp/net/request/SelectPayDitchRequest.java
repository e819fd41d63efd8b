/*
 * Routes the inherited BaseRequest calls to the HttpConfig.SelectPay address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 请求渠道信息
 */
public class SelectPayDitchRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.SelectPay;
    }
}
