package com.dalverex.Jp.listener;

/**
 * 全局登出回调。code: 1 正常登出，2 悬浮窗切换账号，3 修改密码成功。
 */
public interface LogoutListener {

    void onLogoutSuccess(int code, String message);
}
