package com.dalverex.Jp.listener;

import okhttp3.Call;

/**
 * OkhttpUtil 的请求回调，两个方法都在主线程调用。
 */
public interface OkhttpCallback {

    /**
     * 网络请求失败
     */
    void onError(Call call, Exception e);

    /**
     * 收到响应体（任何 HTTP 状态码）
     */
    void onResponse(String response);
}
