/*
 * Holds the signed-in user's UID, signature, access token, real-name flag, login type and user
 * name in one shared object, created with double-checked locking and read and written through
 * unlocked getters and setters. userName starts as the literal text NULL, not a null reference, so
 * a null check cannot tell that it was never set.
 */
package com.dalverex.Jp.config;

/**
 * 当前用户配置
 */
public class CurrentUserConfig {
    private static volatile CurrentUserConfig instance;

    // 用户UID
    private String uid = "";
    // 用户签名
    private String sign = "";
    // 访问令牌
    private String accessToken = "";
    // 用户是否实名了
    private boolean real = false;
    // 登录类型
    private int loginType = 0;
    // 用户名
    private String userName = "NULL";

    private CurrentUserConfig() {

    }

    public static CurrentUserConfig getInstance() {
        if (null == instance) {
            synchronized (CurrentUserConfig.class) {
                if (null == instance) {
                    instance = new CurrentUserConfig();
                }
            }
        }
        return instance;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getSign() {
        return sign;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isReal() {
        return this.real;
    }

    // 重设
    public void reset() {
        // Clears only the static reference; holders of this object keep its values, and the next
        // getInstance returns a new object with the defaults.
        instance = null;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setReal(boolean real) {
        this.real = real;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
