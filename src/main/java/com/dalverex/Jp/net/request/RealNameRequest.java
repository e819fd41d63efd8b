/*
 * Overrides only getUrl, which sends the inherited requests to HttpConfig.RealName.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 实名认证
 */
public class RealNameRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.RealName;
    }
}
