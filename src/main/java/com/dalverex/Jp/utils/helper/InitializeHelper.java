/*
 * Runs the SDK's start-up sequence. start reads the local cache and manifest metadata, sets up
 * logging and crash capture, and fills SdkConfig with identifiers and device details. It then
 * fetches the OAID asynchronously and sends the init request only from that callback. The request
 * goes through requestInitRetry, whose network failure falls back to one plain requestInit, so the
 * server is asked at most twice. handleInitResponse turns the JSON reply into onInitSuccess or
 * onInitFailed on CallbackManager; on success, applyInitConfig caches the server switches, starts
 * the Tap, tracking and ad helpers, and may show an update dialog. The activity, the cache helper
 * and the game id and secret are kept in fields because the asynchronous callbacks use them later.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalverex.Jp.config.HttpConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.UpdateDialog;
import com.dalverex.Jp.utils.AESUtil;
import com.dalverex.Jp.utils.CrashHunter;
import com.dalverex.Jp.utils.DevUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.OAIdUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化管理类
 * 单例模式
 */
public class InitializeHelper {
    //////////////////////////////////////////////////////
    //<editor-fold desc="------------ 初始化 ------------ ">
    /**
     * 此类的静态实例对象
     */
    private static volatile InitializeHelper instance;
    /**
     * 默认初始化结果
     */
    private boolean initSuccess = false;
    /**
     * 缓存
     */
    private SPHelper spHelper;
    //</editor-fold>
    //////////////////////////////////////////////////////

    //////////////////////////////////////////////////////
    //<editor-fold desc="------------ 配置 ------------ ">
    /**
     * activity上下文
     */
    private Activity activity;
    /**
     * 注册的应用ID（游戏ID）
     */
    private String gameId = "";
    /**
     * 注册的应用秘钥
     */
    private String clientSecret = "";
    // </editor-fold >
    //////////////////////////////////////////////////////

    //////////////////////////////////////////////////////
    //<editor-fold desc="------------ 初始化实现 ------------ ">
    /**
     * 返回单例唯一对象
     *
     * @return 返回相应的单例对象，不会是空对象。
     */
    public static InitializeHelper getInstance() {
        // Double-checked locking: the volatile field and the second null test inside the lock mean
        // concurrent first callers build only one instance and see it fully constructed.
        if (instance == null) {
            synchronized (InitializeHelper.class) {
                if (instance == null)
                    instance = new InitializeHelper();
            }
        }
        return instance;
    }

    /**
     * 初始化日志记录器
     *
     * @param context          上下文
     * @param isEnableFileLog  开启日志记录
     */
    public void initLogger(Context context, boolean isEnableFileLog) {
        Logger.Config config = new Logger.Config();
        // Console and file output follow the same flag, so turning the cached switch off silences
        // both together.
        config.enableConsole = isEnableFileLog;
        config.enableFile = isEnableFileLog; // 判断是否启用日志文件
        Logger.init(context, config);
        if (isEnableFileLog) Logger.i("Logger init finish");
    }

    /**
     * 初始化SDK方法
     *
     * @param activity 上下文
     */
    public void start(Activity activity) {
        // <editor-fold desc="设置基本配置">
        this.activity = activity; // 获取上下文

        // 加载获取OAID所需的本地库
        OAIdUtil.getInstance().loadNativeLibs(this.activity.getApplication());
        CrashHunter.init(activity.getApplicationContext());
        spHelper = new SPHelper(this.activity, "LoginMemory"); //建立缓存 & 本地SP读取缓存的login数据
        // The cached value defaults to "1", so a first launch logs. Later launches use the
        // logSwitch the server sent last time, which applyInitConfig stores under "enableLog"; for
        // example, a reply with "0" turns logging off from the next start.
        boolean isEnableFileLog = "1".equals(spHelper.get("enableLog", "1"));//从缓存读取是否打开日志的配置
        SdkConfig.getInstance().setEnableLog(isEnableFileLog); //设置缓存的日志配置等
        this.initLogger(activity, isEnableFileLog); // 初始化日志记录器
        spHelper.put("sdkVersion", SdkConfig.SDK_VERSION); //保存版本号进缓存
        Logger.i("SdkVersion: 1.9.6"); //控制台打印当前版本号
        // 初始化防沉迷实名认证开关标记
        if ("".equals(spHelper.get("ifAuth", ""))) {
            // Only an empty or missing value is replaced, so an "ifAuth" written from a previous
            // server reply survives until a new reply overwrites it.
            spHelper.put("ifAuth", "1");
        }
        //判断gameId & clientsecret是否存在
        gameId = DevUtil.getMetaData(activity, "dalverex_game_id"); //去官网注册的游戏ID
        clientSecret = DevUtil.getMetaData(activity, "dalverex_client_secret");// 获取清单文件中配置的游戏id和客户端secret
        // If either metadata value is missing, start stops here: onInitFailed is reported, no AES
        // key is set and no request is sent.
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(clientSecret)) {
            Logger.e("由于缺少关键SDK参数，无法正常初始化SDK。请检查接入SDK配置参数。");
            CallbackManager.getInstance().onInitFailed();
            return;
        }
        // The client secret becomes the AES key before fillSdkConfig runs and before any init
        // request is made.
        AESUtil.setSecretKey(clientSecret); //设置秘钥
        // </editor-fold>
        // <editor-fold desc="发送基本信息并开始初始化">
        // 设置游戏配置信息，主要设置请求头和可以使用的一些常量
        fillSdkConfig(activity);
        // 获取OAID，在获取完成回调中请求初始化
        OAIdUtil.getInstance().getOAId(activity, new OAIdUtil.OAIdListener() {
            @Override
            public void onFinish(String oaId) {
                // onFinish runs after the OAID lookup ends, so the OAID is in SdkConfig before the
                // init request goes out; whatever string the lookup passes is stored as is.
                SdkConfig.getInstance().setOAID(oaId); //设置OAID
                Logger.d(SdkConfig.getInstance().toString());
                requestInitRetry(); // 请求初始化
            }
        });
    }

    /**
     * 请求SDK初始化，非重试方法
     */
    private void requestInit() {
        // This is the second and last attempt: a network error here is final, clearing initSuccess
        // and reporting onInitFailed.
        RequestHelper.requestInit(new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                Logger.e("初始化请求无返回，请检查网络: " + e.getMessage());
                initSuccess = false;
                CallbackManager.getInstance().onInitFailed();
            }

            @Override
            public void onResponse(String result) {
                handleInitResponse(result);
            }
        });
    }

    /**
     * 设置请求头信息
     *
     * @param context 上下文
     */
    private void fillSdkConfig(Context context) {
        // Everything here is copied into the shared SdkConfig singleton during start, so it is in
        // place before the OAID callback triggers the init request. The Tap id and token come from
        // manifest metadata, like the game id.
        SdkConfig.getInstance().setGameId(gameId); // 将游戏ID添加Sdk配置
        SdkConfig.getInstance().setClientSecret(clientSecret); // 将客户端密钥添加Sdk配置
        String tapClientId = DevUtil.getMetaData(context, "tap_client_id"); // 获取TAP客户端ID
        String tapClientToken = DevUtil.getMetaData(context, "tap_client_token"); // 获取TAP客户端令牌
        Logger.d("tap_client_id = " + tapClientId);
        Logger.d("tap_client_token = " + tapClientToken);
        SdkConfig.getInstance().setTapClientId(tapClientId); // 设置TAP客户端ID
        SdkConfig.getInstance().setTapClientToken(tapClientToken); // 设置TAP客户端令牌
        String macAddress = DevUtil.getMacAddress(context);  // 获取MAC地址
        String versionName = DevUtil.getVersionName(context); // 获取版本号名称
        String androidID = DevUtil.getAndroidId(context); // 获取安卓ID
        String systemModel = DevUtil.getSystemModel(); // 获取系统模型
        String deviceBrand = DevUtil.getDeviceBrand(); // 获取设备品牌
        String systemVersion = DevUtil.getSystemVersion(); // 获取系统版本
        SdkConfig.getInstance().setMacAddress(macAddress); // 设置MAC地址
        SdkConfig.getInstance().setVersionName(versionName); // 设置版本名称
        SdkConfig.getInstance().setAndroidId(androidID); // 设置安卓ID
        SdkConfig.getInstance().setSystemModel(systemModel); // 设置系统模型
        SdkConfig.getInstance().setDeviceBrand(deviceBrand); // 设置设备品牌
        SdkConfig.getInstance().setSystemVersion(systemVersion); // 设置系统版本
    }

    /**
     * 请求初始化SDK，失败时再请求一次
     */
    private void requestInitRetry() {
        RequestHelper.requestInit(new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                // A network error on the first attempt is not reported; it starts requestInit,
                // which reports failure itself if the second attempt also errors. Replies that
                // arrive, including a non-"1" code, are never retried.
                requestInit();//失败重试
            }

            @Override
            public void onResponse(String result) {
                handleInitResponse(result);
            }
        }); //初始化请求
    }

    /**
     * 处理初始化响应的方法
     * 该方法接收初始化请求的响应结果，并根据不同的状态码进行相应的处理
     *
     * @param result 初始化请求的响应结果，通常是一个JSON字符串
     */
    private void handleInitResponse(String result) {
        // A JSONException from a bad body or a missing "code" reports onInitFailed. One from
        // "data" or a missing field inside applyInitConfig is only printed, because onInitSuccess
        // has already been sent.
        try {
            JSONObject json = new JSONObject(result);
            String code = json.getString("code");
            // Only the string "1" counts as success. onInitSuccess fires before applyInitConfig,
            // so listeners learn of success even if the config that follows fails to parse.
            if ("1".equals(code)) {
                initSuccess = true;
                CallbackManager.getInstance().onInitSuccess();
                applyInitConfig(json.getJSONObject("data"));
            } else {
                // Any other code, such as "0", shows the server's msg as a toast (or a default
                // text when msg is absent) and reports onInitFailed.
                String msg = json.optString("msg", "初始化失败");
                ToastUtil.show(activity, msg);
                initSuccess = false;
                CallbackManager.getInstance().onInitFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (!initSuccess) CallbackManager.getInstance().onInitFailed();
        }
    }

    /**
     * 应用初始化配置，并调用对应渠道SDK进行初始化
     *
     * @param data 包含初始化配置的 JSONObject 对象
     * @throws JSONException 如果解析 JSON 对象时发生错误
     */
    private void applyInitConfig(JSONObject data) throws JSONException {
        // <editor-fold desc="解析响应json">
        String showPrivacyPolicy = data.getString("show_privacy_policy");//隐私政策弹窗显示标志
        // Each field is read with getString, which throws on a missing key. These six reads all
        // come before the first cache write, so a reply lacking any one of them leaves every
        // cached switch unchanged.
        String show_jifen = data.getString("switchStatus"); // 积分相关标志
        String ifAuth = data.getString("ifAuth");// 用户是否需要实名认证标志
        String enableLog = data.getString("logSwitch");//日志相关
        // </editor-fold>
        // <editor-fold desc="写入缓存">
        String isPrivateAgree = data.getString("agreePrivate");
        String taptapLoginSwitch = data.getString("taptapLoginSwitch"); // taptap登录开关
        spHelper.put("show_privacy_policy", showPrivacyPolicy); // 隐私策开关写入缓存
        spHelper.put("show_jifen", show_jifen);//写入积分开关
        spHelper.put("ifAuth", ifAuth); // 用户是否需要实名认证标志写入
        spHelper.put("enableLog", enableLog);//是否使用本地日志
        spHelper.put("agreePrivate", isPrivateAgree);
        spHelper.put("taptapLoginSwitch", taptapLoginSwitch); // 将taptap登录开关写入缓存
        // </editor-fold>
        // <editor-fold desc="处理配置开关">
        boolean logState = "1".equals(enableLog);
        // logState is true only for "1". The running logger and SdkConfig change immediately,
        // while the cached copy only takes effect at the next start.
        SdkConfig.getInstance().setEnableLog(logState);//获取日志开关配置并执行&更新
        Logger.updateEnableLog(logState);
        // The URLs are read after the switches are cached and the logger is updated. A missing URL
        // key therefore aborts the rest (Tap, tracking, ads, update check) but keeps the earlier
        // effects.
        HttpConfig.UserProtocolUrl = data.getString("userProtocolUrl");//分别保存用户协议和隐私政策链接
        HttpConfig.PrivacyPolicyUrl = data.getString("privacyPolicyUrl");
        // </editor-fold>
        // <editor-fold desc="检查是否开启Tap登录，是则直接初始化">
        if ("1".equals(taptapLoginSwitch)) {// 检查 taptap 登录开关
            Logger.d("Tap登录开启, 立即初始化");
            // TapV4Helper is initialised in both branches; only the boolean passed to it differs.
            TapV4Helper.getInstance().init(activity, true);// 如果taptap登录开关为开启，则初始化TapV4Helper
        } else {
            Logger.d("Tap登录关闭, 延迟初始化");
            TapV4Helper.getInstance().init(activity, false);//关闭
        }
        // </editor-fold>
        // <editor-fold desc="是否启动各个独立的SDK">
        String ryAppKey = data.getString("ryAppKey");//热云
        // An empty key leaves tracking off. The opened flag must be set before preInit and init,
        // because both return early while isReyunOpened is false.
        if (!TextUtils.isEmpty(ryAppKey)) { //是否开启
            SdkConfig.getInstance().setReyunOpened(true); //开启
            ReyunHelper.getInstance().preInit(activity, ryAppKey);// preInit 定义在 ReyunHelper 类中，用于在 init 方法之前进行预初始化
            ReyunHelper.getInstance().init(activity, ryAppKey);// 根据热云平台配置初始化热云追踪
        }
        String jlAppId = data.getString("jlAppId");
        // Same pattern as above: a non-empty id marks JL as opened in SdkConfig, then DYJLHelper
        // is initialised with it.
        if (!TextUtils.isEmpty(jlAppId)) { //是否开启
            SdkConfig.getInstance().setJLOpened(true);
            DYJLHelper.getInstance().initSDK(activity, jlAppId);// 初始化对应SDK
        }
        // </editor-fold>
        // <editor-fold desc="独立广告聚合SDK初始化">
        // 初始化广告
        RewardAdManager.getInstance().init(activity);
        // </editor-fold>
        // <editor-fold desc="检查更新">
        String tapAppId = data.getString("tapAppId"); //taptap应用id
        String forceUpdate = data.getString("forceUpdate"); //版本更新方式
        String versionIsNew = data.getString("versionIsNew"); //版本是否最新
        String packageUrl = data.getString("packageUrl"); // 最新的 APK 包下载地址。
        String updateDescription = data.getString("updateDescription"); //版本更新描述
        // forceUpdate "1" gives a forced dialog and "2" an optional one, each only when
        // versionIsNew is "0". Any other combination shows nothing; for example, "2" with "1"
        // means the app is current. The two outer branches differ only in that a non-empty
        // tapAppId is also passed to the dialog.
        if (tapAppId.equals("")) { // 如果未填写taptap的ID，使用后台弹出方式
            if (forceUpdate.equals("1") && versionIsNew.equals("0")) {// 当前版本不是最新版本时
                UpdateDialog dialog = new UpdateDialog(activity);// UpdateDialog 是一个自定义的对话框类，用于显示更新信息
                dialog.setForce(true); //设置强制更新为true
                dialog.setContent(updateDescription);//设置更新日志
                dialog.setPackageUrl(packageUrl); //设置更新地址
                dialog.show();
            } else if (forceUpdate.equals("2") && versionIsNew.equals("0")) { //对应提醒更新状态
                UpdateDialog dialog = new UpdateDialog(activity);
                dialog.setForce(false);
                dialog.setContent(updateDescription);
                dialog.setPackageUrl(packageUrl);
                dialog.show();
            }
        } else { //如果填写了Tap id, 使用taptap对其进行更新操作
            if (forceUpdate.equals("1") && versionIsNew.equals("0")) {
                UpdateDialog dialog = new UpdateDialog(activity);
                dialog.setForce(true);
                dialog.setContent(updateDescription);
                dialog.setPackageUrl(packageUrl);
                dialog.setTapAppId(tapAppId); // Tap 应用 ID
                dialog.show();
            } else if (forceUpdate.equals("2") && versionIsNew.equals("0")) {
                UpdateDialog dialog = new UpdateDialog(activity);
                dialog.setForce(false);
                dialog.setContent(updateDescription);
                dialog.setPackageUrl(packageUrl);
                dialog.setTapAppId(tapAppId);
                dialog.show();
            }
        }
        // </editor-fold>
    }
    // </editor-fold>
    //////////////////////////////////////////////////////
}
