/*
 * Overrides only getUrl, which sends the inherited requests to HttpConfig.InviteWeixin.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * Description: 隐藏社群
 */
public class HideWeComRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.InviteWeixin;
    }
}
