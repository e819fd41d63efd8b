/*
 * Sends the shared parameters with headers by GET rather than POST, to an address built from
 * HttpConfig.GetOpenServerConfig followed by SdkConfig's game id.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.OkhttpCallback;
import com.dalverex.Jp.utils.OkhttpUtil;

import java.util.Map;

import okhttp3.Call;

public class OpenServerConfReq extends BaseRequest {

    @Override
    public String getUrl() {
        // This is plain concatenation, so any separator between the base address and the id must
        // already be part of the constant.
        return HttpConfig.GetOpenServerConfig + SdkConfig.getInstance().getGameId();
    }


    /**
     * 以 GET 方式向服务器请求开服配置
     */
    @Override
    public void requestWithHead(Map<String, String> headers, Callback callback) {
        OkhttpUtil.getWithHeader(getUrl(), headers, params, new OkhttpCallback() {

            @Override
            public void onError(Call call, Exception e) {
                callback.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        });

    }
}
