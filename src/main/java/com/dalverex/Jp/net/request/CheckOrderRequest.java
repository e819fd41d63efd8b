/*
 * Routes the inherited BaseRequest calls to the HttpConfig.PayResult address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 检测订单是否支付成功
 */
public class CheckOrderRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.PayResult;
    }
}
