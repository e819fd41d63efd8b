/*
 * Sends BaseRequest's parameters, plus any extras, to the HttpConfig.GetInviteInfo address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * Description: 获取邀请信息
 */
public class InviteReviewRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.GetInviteInfo;
    }
}
