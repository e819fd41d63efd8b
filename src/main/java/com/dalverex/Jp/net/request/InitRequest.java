/*
 * Routes the inherited BaseRequest calls to the HttpConfig.Init address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 用于初始化 根据gameId 等
 */
public class InitRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.Init;
    }


}
