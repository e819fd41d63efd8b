/*
 * Sends BaseRequest's parameters, plus any extras, to the HttpConfig.GetRebateApplyConfig address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 获取返利申请配置
 */
public class RebateApplyConfigRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.GetRebateApplyConfig;
    }
}
