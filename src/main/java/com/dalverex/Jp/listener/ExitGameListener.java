package com.dalverex.Jp.listener;

/**
 * 退出游戏确认框回调。
 */
public interface ExitGameListener {

    /**
     * 确认退出
     */
    void onConfirm();

    /**
     * 取消退出
     */
    void onCancel();
}
