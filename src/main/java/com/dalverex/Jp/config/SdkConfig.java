/*
 * Holds the game's identity, the Tap client credentials, device details and a few switches in one
 * shared object, filled through setters and read through getters. SDK_VERSION is the only fixed
 * value. Every other field is mutable and starts empty, except enableLog, which starts true, the
 * OAID and tracking device ID, which start as the string "0", and the two open flags, which start
 * false.
 */
package com.dalverex.Jp.config;

/**
 * SDK配置信息
 */
public class SdkConfig {
    /**
     * Compile-time constant, so code compiled against it keeps the value it was built with.
     */
    public static final String SDK_VERSION = "1.9.6";
    /**
     * Created on the first getInstance call behind a single null check; unlike the other config
     * holders it is neither volatile nor guarded by a lock.
     */
    private static SdkConfig instance;

    /**
     * Logging starts enabled and stays so until setEnableLog(false) is called.
     */
    private boolean enableLog = true;

    private String gameId = "";
    private String clientSecret = "";

    private String tapClientId = "";
    private String tapClientToken = "";

    private String macAddress = "";
    private String versionName = "";
    private String androidId = "";
    private String systemModel = "";
    private String deviceBrand = "";
    private String systemVersion = "";
    /**
     * OAID and tracking device ID default to the string "0", not empty, so a check for emptiness
     * treats them as set.
     */
    private String oaid = "0";
    private String trackingDeviceId = "0";

    /**
     * Both switches start false and change only through their setters.
     */
    private boolean jlOpened = false;
    private boolean reyunOpened = false;

    private SdkConfig() {

    }

    public static SdkConfig getInstance() {
        if (null == instance) {
            instance = new SdkConfig();
        }
        return instance;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public boolean getEnableLog() {
        return enableLog;
    }

    public String getGameId() {
        return gameId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getOAID() {
        return oaid;
    }

    public String getSystemModel() {
        return systemModel;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getTapClientId() {
        return tapClientId;
    }

    public String getTapClientToken() {
        return tapClientToken;
    }

    public String getTrackingDeviceId() {
        return trackingDeviceId;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isJLOpened() {
        return jlOpened;
    }

    public boolean isReyunOpened() {
        return reyunOpened;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setJLOpened(boolean jlOpened) {
        this.jlOpened = jlOpened;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setOAID(String oaid) {
        this.oaid = oaid;
    }

    public void setReyunOpened(boolean reyunOpened) {
        this.reyunOpened = reyunOpened;
    }

    public void setSystemModel(String systemModel) {
        this.systemModel = systemModel;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setTapClientId(String tapClientId) {
        this.tapClientId = tapClientId;
    }

    public void setTapClientToken(String tapClientToken) {
        this.tapClientToken = tapClientToken;
    }

    public void setTrackingDeviceId(String trackingDeviceId) {
        this.trackingDeviceId = trackingDeviceId;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Lists every instance field in declaration order; string concatenation turns a null field
     * into the text null rather than throwing.
     */
    @Override
    public String toString() {
        return "SdkConfig >>> " + "{ enableLog = " + enableLog +
                ", gameId = " + gameId +
                ", clientSecret = " + clientSecret +
                ", tapClientId = " + tapClientId +
                ", tapClientToken = " + tapClientToken +
                ", macAddress = " + macAddress +
                ", versionName = " + versionName +
                ", androidId = " + androidId +
                ", systemModel = " + systemModel +
                ", deviceBrand = " + deviceBrand +
                ", systemVersion = " + systemVersion +
                ", OAID = " + oaid +
                ", trackingDeviceId = " + trackingDeviceId +
                ", isJLOpened = " + jlOpened +
                ", isReyunOpened = " + reyunOpened + " }";
    }
}
