package com.dalverex.Jp.listener;

/**
 * 支付结果回调。失败 code: 1 取消，2 网络错误，3 支付失败，4 数据解析错误。
 */
public interface PayListener {

    void onSuccess(String result);

    void onFailed(int code, String msg);
}
