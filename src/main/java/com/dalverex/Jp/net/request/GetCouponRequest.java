/*
 * Routes the inherited BaseRequest calls to the HttpConfig.GetCoupon address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 领取优惠券
 */
public class GetCouponRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.GetCoupon;
    }
}
