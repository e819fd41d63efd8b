package com.dalverex.Jp.listener;

/**
 * 登录（以及绑定登录）结果回调。
 */
public interface LoginListener {

    /**
     * 登录成功
     * @param sdkUid SDK 用户 id
     * @param sign 服务端返回的 sign
     */
    void onSuccess(String sdkUid, String sign);

    /**
     * 登录失败
     * @param msg 失败原因
     */
    void onFailed(String msg);
}
