/*
 * Sends the shared BaseRequest parameters to HttpConfig.GetCouponActList.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 获取优惠券列表
 */
public class CouponActListRequest extends BaseRequest {


    @Override
    public String getUrl() {
        return HttpConfig.GetCouponActList;
    }
}
