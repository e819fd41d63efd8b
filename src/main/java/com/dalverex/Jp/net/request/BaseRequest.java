/*
 * Holds a parameter map prefilled from SdkConfig and sends it through OkhttpUtil to the address
 * that a subclass returns from getUrl, passing the outcome to a Callback. Callers build a
 * subclass, may merge extra fields with extraParams, then call request or requestWithHead.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.OkhttpCallback;
import com.dalverex.Jp.utils.OkhttpUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class BaseRequest {

    /**
     * Public and mutable, so subclasses and callers may add or overwrite entries before a request
     * is sent.
     */
    public Map<String, String> params = new HashMap<>();

    public BaseRequest() {
        params.put("gameId", SdkConfig.getInstance().getGameId());
        params.put("gameKey", SdkConfig.getInstance().getClientSecret());
        params.put("gameVersion", SdkConfig.getInstance().getVersionName());
        params.put("sdkVersion", SdkConfig.SDK_VERSION);
        params.put("ssaid", SdkConfig.getInstance().getAndroidId());
        params.put("oaid", SdkConfig.getInstance().getOAID());
        params.put("deviceName", SdkConfig.getInstance().getSystemModel());
        params.put("DeviceBrand", SdkConfig.getInstance().getDeviceBrand());
        params.put("SystemVersion", SdkConfig.getInstance().getSystemVersion());
        //clientType字段由SDK默认给出空值。
        params.put("clientType", "");
    }

    public interface Callback {
        void onResponse(String response);

        void onError(Call call, Exception e);
    }

    /**
     * putAll overwrites matching keys, so passing "clientType" replaces the empty default that the
     * constructor sets.
     */
    public void extraParams(Map<String, String> inputParams) {
        params.putAll(inputParams);
    }

    public void request(Callback callback) {
        OkhttpUtil.post(getUrl(), params, new OkhttpCallback() {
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

    /**
     * Works like request but also passes headers, and OpenServerConfReq overrides it.
     */
    public void requestWithHead(Map<String, String> headers, Callback callback) {
        OkhttpUtil.postWithHead(getUrl(), headers, params, new OkhttpCallback() {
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

    /**
     * Returns an empty string unless a subclass overrides it.
     */
    public String getUrl() {
        return "";
    }


}
