/*
 * Overrides only getUrl, which sends the inherited requests to HttpConfig.ChooseRole.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 选择角色
 */
public class SelectRoleRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.ChooseRole;
    }
}
