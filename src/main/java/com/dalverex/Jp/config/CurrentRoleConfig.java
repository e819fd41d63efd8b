/*
 * Keeps the role the player is currently using in one shared object: server and role identity,
 * level and VIP as strings, and flags and IDs for the VIP customer-service prompt and a
 * questionnaire. All strings start empty and all flags false, and plain getters and setters read
 * and write them without locking. reset drops the shared object so the next getInstance starts
 * again from those defaults.
 */
package com.dalverex.Jp.config;

/**
 * 游戏角色配置信息
 */
public class CurrentRoleConfig {
    /**
     * Volatile so the unlocked first check in getInstance never sees a half-built object.
     */
    private static volatile CurrentRoleConfig instance;

    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    /**
     * Level and VIP are held as strings and never parsed here, so any text is accepted.
     */
    private String level = "";
    private String vip = "";

    // VIP客服是否展示
    private boolean vipCustomerShow = false;

    // VIP客服是否弹出
    private boolean hasVipCustomerDialogShowed = false;

    // 问卷是否弹出
    private boolean questionnaireShow = false;
    private String questionnaireId = "";
    private String questionnaireUrl = "";

    private CurrentRoleConfig() {

    }

    /**
     * Double-checked locking: only the first thread to take the class lock while instance is null
     * creates it.
     */
    public static CurrentRoleConfig getInstance() {
        if (null == instance) {
            synchronized (CurrentRoleConfig.class) {
                if (null == instance) {
                    instance = new CurrentRoleConfig();
                }
            }
        }
        return instance;
    }

    public String getLevel() {
        return level;
    }

    public String getQuestionnaireId() {
        return questionnaireId;
    }

    public String getQuestionnaireUrl() {
        return questionnaireUrl;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVip() {
        return vip;
    }

    public boolean isHasVipCustomerDialogShowed() {
        return hasVipCustomerDialogShowed;
    }

    public boolean isQuestionnaireShow() {
        return questionnaireShow;
    }

    public boolean isVipCustomerShow() {
        return vipCustomerShow;
    }

    /**
     * Only clears the static reference: this object keeps its values, so code still holding it
     * sees the old role, while the next getInstance builds a fresh object with empty defaults.
     */
    public void reset() {
        instance = null;
    }

    public void setHasVipCustomerDialogShowed(boolean hasVipCustomerDialogShowed) {
        this.hasVipCustomerDialogShowed = hasVipCustomerDialogShowed;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setQuestionnaireId(String questionnaireId) {
        this.questionnaireId = questionnaireId;
    }

    public void setQuestionnaireShow(boolean questionnaireShow) {
        this.questionnaireShow = questionnaireShow;
    }

    public void setQuestionnaireUrl(String questionnaireUrl) {
        this.questionnaireUrl = questionnaireUrl;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setVipCustomerShow(boolean vipCustomerShow) {
        this.vipCustomerShow = vipCustomerShow;
    }
}
