/*
 * Asks the server whether the current account should see an open-server notice, and keeps the
 * returned time, text and address in one shared object. checkOpenServerDialog posts the uid and,
 * on a reply with code 1, stores the fields before calling back, so the callback can read them
 * through the getters. Each branch ends in one callback call: onSuccess with whether the open time
 * is still ahead, or onError with a message.
 */
package com.dalverex.Jp.config;

import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.utils.Logger;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开服提示的配置信息
 */
public class OpenServerConfig {

    private static volatile OpenServerConfig instance;

    /**
     * Milliseconds since the epoch; zero until a reply with code 1 arrives.
     */
    private long openServerTime = 0;
    private String content = "";
    private String url = "";

    private OpenServerConfig() {
        super();
    }

    public static OpenServerConfig getInstance() {
        if (null == instance) {
            synchronized (OpenServerConfig.class) {
                if (null == instance) {
                    instance = new OpenServerConfig();
                }
            }
        }
        return instance;
    }

    public void checkOpenServerDialog(String uid, final ReqOpenServerConfigCallback callback) {
        HashMap<String, String> form = new HashMap<>();
        form.put("uid", uid);
        RequestHelper.requestOpenServerConfig(form, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                callback.onError("服务配置请求失败，请检查网络");
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    // Code 1 means a notice exists. 1001 answers false without touching the stored
                    // fields, so values from an earlier reply stay. Any other code reports the
                    // server's msg.
                    if (1 == code) { // 存在开服提示弹窗配置，当前账号需要判断是否开启
                        Logger.d("存在开服提示弹窗配置，当前账号需要判断是否开启");
                        JSONObject data = jsonObject.getJSONObject("data");
                        // openTime arrives in seconds and is scaled to milliseconds to compare
                        // with currentTimeMillis: openTime 100 becomes 100000, so needOpen is true
                        // only while the clock reads below that.
                        setOpenServerTime(data.getLong("openTime") * 1000);
                        setContent(data.getString("content"));
                        setUrl(data.getString("url"));
                        long currentTime = System.currentTimeMillis();
                        callback.onSuccess(currentTime < getOpenServerTime());
                    } else if (1001 == code) {  // 数据为空，即用户无需判断是否开启
                        callback.onSuccess(false);
                    } else {
                        // A missing msg makes getString throw, which lands in the catch and
                        // reports the parse-failure text instead.
                        String msg = jsonObject.getString("msg");
                        callback.onError(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError("服务配置解析失败，请联系客服");
                }
            }
        });
    }

    public String getContent() {
        return content;
    }

    public long getOpenServerTime() {
        return openServerTime;
    }

    public String getUrl() {
        return url;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOpenServerTime(long openServerTime) {
        this.openServerTime = openServerTime;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public interface ReqOpenServerConfigCallback {
        void onError(String msg);

        void onSuccess(boolean needOpen);
    }
}
