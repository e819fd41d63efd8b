/*
 * Overrides only getUrl, so BaseRequest's requests go to HttpConfig.GetCouponActConfig.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 获取优惠券活动信息
 */
public class CouponActConfigRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.GetCouponActConfig;
    }
}
