/*
 * Directs BaseRequest's shared parameters and send methods to HttpConfig.GetRebateReward.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 用于领取返利
 */
public class GetRebateRewardRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.GetRebateReward;
    }
}
