/*
 * Points the inherited BaseRequest send methods at the HttpConfig.RoleLogin address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 用于绑定用户角色 角色登录
 */
public class BindLoginRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.RoleLogin;
    }

}
