/*
 * Points BaseRequest's request and requestWithHead at the HttpConfig.NoRemind address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * Description: 隐藏每日签到
 */
public class HideDailySignInRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.NoRemind;
    }
}
