/*
 * Sends BaseRequest's parameters, plus any extras, to the HttpConfig.GetCouponByAmount address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 根据金额领取优惠券
 */
public class GetCouponByAmountRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.GetCouponByAmount;
    }
}
