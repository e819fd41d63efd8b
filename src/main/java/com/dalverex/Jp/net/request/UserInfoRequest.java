/*
 * Sends the shared BaseRequest parameters to the HttpConfig.GetUserInfo address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 获取user信息
 */
public class UserInfoRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.GetUserInfo;
    }
}
