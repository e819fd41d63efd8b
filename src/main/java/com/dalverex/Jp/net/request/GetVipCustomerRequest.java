/*
 * Overrides only getUrl, so BaseRequest's requests go to HttpConfig.GetVipCustomer.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * Description: 获取专属客服
 */
public class GetVipCustomerRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.GetVipCustomer;
    }
}
