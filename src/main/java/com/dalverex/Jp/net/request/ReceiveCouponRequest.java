/*
 * Overrides only getUrl, so BaseRequest's requests go to HttpConfig.ReceiveCoupon.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 领取优惠券
 */
public class ReceiveCouponRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.ReceiveCoupon;
    }
}
