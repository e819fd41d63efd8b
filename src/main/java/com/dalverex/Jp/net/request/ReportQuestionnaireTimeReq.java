/*
 * Points BaseRequest's request and requestWithHead at the HttpConfig.ReportQuestionnaireTime
 * address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 打点上报问卷调查时间
 */

public class ReportQuestionnaireTimeReq extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.ReportQuestionnaireTime;
    }
}
