/*
 * Opens another app's share screen through an explicit component chosen by a numeric app id, for
 * either a list of image Uris or a plain text. Both methods take the same path: check the input,
 * map the id to a package and activity name, build the intent, wrap it in a chooser and start it.
 * They share status codes: 0 started, -1 unsupported id, -2 empty input, -3 exception while
 * starting.
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalverex.Jp.utils.Logger;

import java.util.ArrayList;

/**
 * 分享助手类
 */
public class ShareHelper {
    private static final String tag = "ShareHelper"; // 此类的TAG
    private static volatile ShareHelper instance; // 分享助手实例

    private ShareHelper() {
    }

    /**
     * 获取分享助手实例, 单例模式
     *
     * @return 分享助手实例
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 分享图片到指定App
     *
     * @param activity 上下文
     * @param uriList  图片Uri列表
     * @param appId    分享目标App
     * @return 状态码
     */
    public int shareImagesNatively(Activity activity, ArrayList<Uri> uriList, int appId) {
        // The input is checked before the app id, so an empty list with an unsupported id returns
        // -2, not -1.
        if (uriList == null || uriList.isEmpty()) {
            Logger.d(tag, "分享的图片为空");
            return -2;
        }
        //定义包名和activity名称
        String packageName;
        String activityName;
        //检查当前目标分享应用
        if (appId == 101) { // QQ
            packageName = "com.tencent.mobileqq";
            activityName = "com.tencent.mobileqq.activity.JumpActivity";
        } else if (appId == 102) { // 微信
            packageName = "com.tencent.mm";
            activityName = "com.tencent.mm.ui.tools.ShareImgUI";
        } else {
            Logger.d(tag, "不支持的分享类型");
            return -1;
        }
        //构建分享Intent
        try {
            ComponentName componentName = new ComponentName(packageName, activityName);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // ACTION_SEND_MULTIPLE with the whole Uri list under EXTRA_STREAM sends every image in
            // one intent, even when the list holds a single Uri.
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
            // The explicit intent is wrapped in a system chooser with the given title; 0 only
            // means startActivity returned, not that anything was shared.
            activity.startActivity(Intent.createChooser(intent, "图片分享"));
        } catch (Exception e) {
            // Any exception from building or starting the intent is logged and mapped to -3.
            e.printStackTrace();
            Logger.d(tag, "分享跳转失败: " + e.getMessage());
            return -3;
        }
        Logger.d(tag, "分享跳转成功");
        return 0;
    }

    /**
     * 分享文本到指定App
     *
     * @param activity 上下文
     * @param text     文本
     * @param appId    分享目标App
     * @return 状态码
     */
    public int shareTextNatively(Activity activity, String text, int appId) {
        // TextUtils.isEmpty treats null and "" alike, so either one returns -2.
        if (TextUtils.isEmpty(text)) {
            Logger.d(tag, "分享的文本为空");
            return -2;
        }
        //定义包名和activity名称
        String packageName;
        String activityName;
        //检查当前目标分享应用
        if (appId == 101) { // QQ
            packageName = "com.tencent.mobileqq";
            activityName = "com.tencent.mobileqq.activity.JumpActivity";
        } else if (appId == 102) { // 微信
            packageName = "com.tencent.mm";
            activityName = "com.tencent.mm.ui.tools.ShareImgUI";
        } else {
            Logger.d(tag, "不支持的分享类型");
            return -1;
        }
        //构建分享Intent
        try {
            ComponentName componentName = new ComponentName(packageName, activityName);
            Intent intent = new Intent();
            intent.setComponent(componentName);
            // This is a single-item send: the text travels as EXTRA_TEXT with type text/plain, and
            // the app-id mapping matches the image method.
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(intent, "分享"));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(tag, "分享跳转失败: " + e.getMessage());
            return -3;
        }
        Logger.d(tag, "分享跳转成功");
        return 0;
    }
}
