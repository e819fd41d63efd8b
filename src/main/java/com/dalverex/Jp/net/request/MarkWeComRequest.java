/*
 * Directs BaseRequest's shared parameters and send methods to HttpConfig.InviteWeixinMark.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * Description: 标记
 */
public class MarkWeComRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.InviteWeixinMark;
    }
}
