/*
 * Routes the inherited BaseRequest calls to the HttpConfig.GetWeixinInfo address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * Description: 社群
 */
public class WeComRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.GetWeixinInfo;
    }
}
