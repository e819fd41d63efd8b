/*
 * Points BaseRequest's request and requestWithHead at HttpConfig.DailySignIn.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * Description: 每日签到
 */
public class DailySignInRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.DailySignIn;
    }
}
