/*
 * Directs BaseRequest's shared parameters and send methods to the HttpConfig.GetRebateGetConfig
 * address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 获取返利领取配置
 */
public class RebateGetConfigRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.GetRebateGetConfig;
    }
}
