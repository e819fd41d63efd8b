package com.dalverex.Jp.listener;

/**
 * SDK 初始化结果回调，在主线程调用。
 */
public interface InitListener {

    /**
     * 初始化成功
     */
    void onSuccess();

    /**
     * 初始化失败
     */
    void onFailed();
}
