package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalverex.Jp.utils.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tap 原生跳转工具类
 */
public class TapNativeHelper {
    private static final String logTag = "TapNativeHelper";
    private TapNativeHelper() {}

    /**
     * volatile is needed for the double-checked locking in getInstance.
     */
    private static volatile TapNativeHelper instance;

    public static TapNativeHelper getInstance() {
        if (instance == null) {
            synchronized (TapNativeHelper.class) {
                if (instance == null) {
                    instance = new TapNativeHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 打开指定应用的论坛页
     *
     * @param context 上下文
     * @param appId   应用 id
     * @return 跳转结果标识，代表是第几种跳转方式
     */
    public int openForum(Activity context, String appId) {
        return jumpToApp(context, appId, "forum", "");
    }

    /**
     * 打开指定应用的首页
     *
     * @param context 上下文
     * @param appId   应用 id
     * @return 跳转结果标识，代表是第几种跳转方式
     */
    public int openHomePage(Activity context, String appId) {
        Logger.i(logTag, "openHomePage");
        return jumpToApp(context, appId, "", "");
    }

    /**
     * 打开指定应用的评论发表页 or 收藏与评论栏目
     *
     * @param context       上下文
     * @param appId         应用 id.
     * @param isFuzzyEntrance 为 true 时直接进入评论发表页.
     * @return 跳转结果标识，代表是第几种跳转方式
     */
    public int openReview(Activity context, String appId, boolean isFuzzyEntrance) {
        return jumpToApp(context, appId, "review",
                isFuzzyEntrance ? "post_review" : "");
    }

    /**
     * 打开指定应用的攻略页
     *
     * @param context 上下文
     * @param appId   应用 id
     * @return 跳转结果标识，代表是第几种跳转方式
     */
    public int openStrategy(Activity context, String appId) {
        return jumpToApp(context, appId, "strategy", "");
    }

    /**
     * 直接调起分享页面
     * @param context 上下文
     * @param appId 应用 id
     * @param title 帖子标题
     * @param contents 帖子内容
     * @param hashtagIds 话题id
     * @param groupLabelId 板块id
     * @param imageUriList 配图
     * @return 3-成功拉起分享页，否则为打开论坛页的跳转结果
     */
    public int openShare(Activity context, String appId,
                          String title, String contents,
                          String hashtagIds, String groupLabelId,
                          final ArrayList<Uri> imageUriList) {
        // The intent is limited to this package, and the image read grants go to this package too.
        final String shareId = "com.taptap";
        try {
            // 实例 Intent
            Intent intent = new Intent();

            // 分享图片类操作
            intent.setAction("android.intent.action.SEND_MULTIPLE");

            // 指定唯一包名，避免弹框
            intent.setPackage(shareId);

            // JSON 格式的分享参数
            String json = buildShareJson(appId, title, contents, hashtagIds, groupLabelId, buildWebUrl(appId, ""));
            intent.putExtra(Intent.EXTRA_TEXT, json);

            if (imageUriList != null && !imageUriList.isEmpty()) {
                for (Uri imgUri : imageUriList) {
                    // Each image URI is granted read access before the start, so the target
                    // package can open it. A URI that cannot be granted throws and falls back to
                    // the forum.
                    context.grantUriPermission(shareId, imgUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriList);
            }

            // 执行图片分享操作
            intent.setType("image/*");

            // If startActivity throws, openForum runs instead. The result is then 1, 2 or -1 from
            // that path, never 3.
            context.startActivity(intent);
            Logger.i(logTag, "native open share success !");
            return 3;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(logTag, "native open share meet exception !");
            // 分享失败，直接进入论坛
            return openForum(context, appId);
        }
    }

    /**
     * @param context  上下文
     * @param appId    应用 id
     * @param tapName  打开的栏目
     * @param action   行为
     * @return 跳转结果标识，代表是第几种跳转方式
     */
    private int jumpToApp(Activity context, String appId, String tapName, String action) {
        try {
            //正常启动
            String uri = buildSchemeUrl(appId, tapName, action);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
            Logger.d(logTag, "url: " + uri);
            return 1;
        } catch (Exception e1) {
            e1.printStackTrace();
            try {
                //异常启动，拉起官网
                String uri = buildWebUrl(appId, tapName);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                context.startActivity(intent);
                Logger.w(logTag, "url: " + uri);
                return 2;
            } catch (Exception e2) {
                e2.printStackTrace();
                Logger.e(logTag, "跳转异常: app_id=" + appId + ", tap_name=" + tapName + ", action=" + action);
                return -1;
            }
        }
    }

    /**
     * 构造 Tap 跳转 app/栏目的 url schema
     *
     * @param appId   应用 id
     * @param tapName 打开的栏目
     * @param action   行为
     * @return url 字符串，appId 为空时返回 null
     */
    private String buildSchemeUrl(String appId, String tapName, String action) {
        // Without an app id no scheme URL is built.
        if (TextUtils.isEmpty(appId)) {
            return null;
        }

        StringBuilder urlBuilder = new StringBuilder("taptap://taptap.com/app?app_id=");
        urlBuilder.append(appId);

        // Empty parts are omitted entirely, not sent as empty parameters.
        if (!TextUtils.isEmpty(tapName)) {
            urlBuilder.append("&tab_name=")
                    .append(tapName);
        }

        if (!TextUtils.isEmpty(action)) {
            urlBuilder.append("&action=")
                    .append(action);
        }

        return urlBuilder.toString();
    }

    /**
     * 构造 Tap 跳转 apk 下载页/栏目的 url web
     *
     * @param appId   应用 id
     * @param tapName 打开的栏目
     * @return url 字符串 e.g. https://www.taptap.cn/app/{appId}/{tapName}
     */
    private String buildWebUrl(String appId, String tapName) {
        // A null appId is written as "null". An empty tapName leaves a trailing slash, e.g.
        // /app/123/.
        return String.format("https://www.taptap.cn/app/%s/%s", appId, tapName);
    }

    /**
     * 构造分享 JSON 字符串
     *
     * @param appId        应用 id
     * @param title        帖子标题
     * @param contents     帖子内容
     * @param hashtagIds   话题id
     * @param groupLabelId 板块id
     * @param failUrl      失败时跳转的 url
     * @return JSON 字符串，appId 为空或出错时返回空串
     */
    private String buildShareJson(String appId,
                                  String title, String contents,
                                  String hashtagIds, String groupLabelId,
                                  String failUrl) {

        // An empty appId yields "" rather than a JSON object.
        if (TextUtils.isEmpty(appId)) {
            return "";
        }
        try {
            JSONObject obj = new JSONObject();
            obj.put("app_id", appId);

            // Optional fields are added only when non-empty, so empty ones are absent from the
            // JSON.
            if (!TextUtils.isEmpty(title)) {
                obj.put("title", title);
            }

            if (!TextUtils.isEmpty(contents)) {
                obj.put("contents", contents);
            }

            if (!TextUtils.isEmpty(hashtagIds)) {
                obj.put("hashtag_ids", hashtagIds);
            }

            if (!TextUtils.isEmpty(groupLabelId)) {
                obj.put("group_label_id", groupLabelId);
            }

            if (!TextUtils.isEmpty(failUrl)) {
                obj.put("fail_url", failUrl);
            }

            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }
}
