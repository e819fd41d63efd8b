/*
 * Sends the shared BaseRequest parameters to the HttpConfig.ReleaseCoupon address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 启用优惠券
 */
public class ReleaseCouponRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.ReleaseCoupon;
    }
}
