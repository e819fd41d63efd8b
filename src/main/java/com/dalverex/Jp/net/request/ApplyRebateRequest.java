/*
 * Targets HttpConfig.ApplyRebate, while BaseRequest supplies the shared parameters and the send
 * methods.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 用于申请返利
 */
public class ApplyRebateRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.ApplyRebate;
    }
}
