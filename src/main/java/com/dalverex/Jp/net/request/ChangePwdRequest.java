/*
 * Overrides only getUrl, which directs the inherited requests to HttpConfig.ChangePassword.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 修改密码
 */
public class ChangePwdRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.ChangePassword;
    }
}
