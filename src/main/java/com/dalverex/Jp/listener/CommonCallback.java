package com.dalverex.Jp.listener;

/**
 * This interface does not fix what each code value means.
 */
public interface CommonCallback {
    /**
     * 通用回调
     * @param code 结果码
     * @param message 提示信息，成功或者失败的描述
     */
    void onResult(int code, String message);
}
