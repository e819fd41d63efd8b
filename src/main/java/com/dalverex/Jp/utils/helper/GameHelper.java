/*
 * Drives follow-up work once a role is chosen: it reports role data to the select-role endpoint,
 * reports play time every minute, and schedules server-configured pop-ups for review invites,
 * daily sign-in, WeCom and VIP customer service. A single lazily created instance owns every
 * timer, so starting one again cancels the earlier timer of that kind, and reset() cancels them
 * all. enterServer feeds the pop-ups: its reply supplies their delays and the flags stored in
 * CurrentRoleConfig. A request counter discards WeCom replies made stale by a newer request or by
 * reset().
 */
package com.dalverex.Jp.utils.helper;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.config.SdkConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.BannedDialog;
import com.dalverex.Jp.ui.dialog.DailySignInDialog;
import com.dalverex.Jp.ui.dialog.InviteReviewDialog;
import com.dalverex.Jp.ui.dialog.LimitAgeDialog;
import com.dalverex.Jp.ui.dialog.VIPCustomerDialog;
import com.dalverex.Jp.ui.dialog.WeComDialog;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.RandomUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHelper {

    private static volatile GameHelper instance;
    /**
     * Background java.util.Timer and task for the play-time report; replaced by each
     * updateGameTime call and dropped by reset().
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * One pending countdown per pop-up type; each start method cancels its own kind before
     * creating the next.
     */
    private CountDownTimer inviteReviewTimer;
    private CountDownTimer dailySignInTimer;
    private CountDownTimer weComTimer;
    private CountDownTimer vipCustomerTimer;
    /**
     * Generation number for WeCom requests, raised by startWeComTimer and reset(); a reply is used
     * only while the number captured with its request still matches.
     */
    private int weComRequests;

    private GameHelper() {
    }

    public static GameHelper getInstance() {
        if (instance == null) {
            synchronized (GameHelper.class) {
                if (instance == null) {
                    instance = new GameHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the role plus uid, MAC and device id, read at call time, to the select-role endpoint;
     * only a success reply schedules the pop-ups.
     */
    public void enterServer(Activity activity,String serverId, String serverName, String roleId, String roleName, String level, String vipLevel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serverId", serverId);
        params.put("serverName", serverName);
        params.put("roleId", roleId);
        params.put("nickName", roleName);
        params.put("level", level);
        params.put("vip", vipLevel);
        params.put("uid", CurrentUserConfig.getInstance().getUid());
        params.put("mac", SdkConfig.getInstance().getMacAddress());
        params.put("deviceid", SdkConfig.getInstance().getTrackingDeviceId());
        RequestHelper.requestSelectRole(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                Logger.e("\u8fdb\u670d\u8c03\u7528\u5931\u8d25: net error");
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    if ("1".equals(code)) {
                        Logger.i("\u8fdb\u670d\u8c03\u7528\u6210\u529f");

                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Both delays are required (a missing one throws, and then no timer starts
                        // at all, WeCom included); each is in seconds and an empty string skips
                        // that timer. Example: "30" fires the review check 30 000 ms later.
                        String delayTime = dataObject.getString("delayTime");
                        String dailyDelayTime = dataObject.getString("dailySignInDelayTime");
                        if (!"".equals(delayTime)) {
                            startInviteReviewTimer(activity, Long.parseLong(delayTime));//游戏评价邀请弹窗
                        }
                        if (!"".equals(dailyDelayTime)) {
                            startDailySignInTimer(activity, Long.parseLong(dailyDelayTime));//每日签到
                        }
                        // WeCom is requested on every successful enter; whether its pop-up appears
                        // depends on that reply.
                        startWeComTimer(activity);//企业微信
                        // inviteVip is optional; a missing status reads as -1, which hides the
                        // entry.
                        if(dataObject.has("inviteVip")){
                            JSONObject inviteVip = dataObject.getJSONObject("inviteVip");
                            //status为1时显示
                            int status = inviteVip.optInt("status",-1);
                            CurrentRoleConfig.getInstance().setVipCustomerShow(status == 1);
                            //delayTime大于0时延时自动弹出
                            long delayTimeL = inviteVip.optLong("delayTime", 0);
                            // Auto-popup needs status 1 and a positive delay. With a missing or
                            // empty delay (0) the entry is shown but never pops up by itself.
                            if(status==1 && delayTimeL > 0){
                                startVipCustomerTimer(activity,delayTimeL);
                            }
                        }
                        // question is optional; a missing status reads as 0 (hidden), and a
                        // missing id or URL is stored as an empty string.
                        if(dataObject.has("question")){
                            JSONObject question = dataObject.getJSONObject("question");
                            //status为1时显示
                            int status = question.optInt("status",0);
                            String questionId = question.optString("questionId");
                            String jumpUrl = question.optString("jumpUrl");
                            CurrentRoleConfig.getInstance().setQuestionnaireShow(status == 1);
                            CurrentRoleConfig.getInstance().setQuestionnaireId(questionId);
                            CurrentRoleConfig.getInstance().setQuestionnaireUrl(jumpUrl);
                        }
                    } else {
                        // A code other than "1" starts no timers and leaves CurrentRoleConfig
                        // unchanged.
                        Logger.e("\u8fdb\u670d\u8c03\u7528\u5931\u8d25 code = " + code);
                    }
                } catch (JSONException e) {
                    Logger.e("GameHelper","\u8fdb\u670d\u8c03\u7528\u5931\u8d25: json parse error",e);
                }
            }
        });
    }


    /**
     * Cancels the play-time schedule and all four countdowns and clears their fields, so later
     * start calls begin fresh.
     */
    public void reset() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (inviteReviewTimer != null) {
            inviteReviewTimer.cancel();
            inviteReviewTimer = null;
        }
        if (dailySignInTimer != null) {
            dailySignInTimer.cancel();
            dailySignInTimer = null;
        }
        if (weComTimer != null) {
            weComTimer.cancel();
            weComTimer = null;
        }
        // Raised even when no WeCom timer exists, so a WeCom reply still in flight is ignored and
        // cannot start a timer after reset.
        weComRequests++;
        if (vipCustomerTimer != null) {
            vipCustomerTimer.cancel();
            vipCustomerTimer = null;
        }
    }


    /**
     * 上报游戏在线时间
     */
    public void updateGameTime(Activity activity) {
        // Cancels any earlier schedule first, so repeated calls never leave two timers reporting.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // One random key is made per call and sent on every tick of this schedule; a new call
        // brings a new key.
        String randKey = RandomUtil.getNumLargeSmallLetter(16);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("randKey", randKey);
                RequestHelper.requestUpdateGameTime(params, new BaseRequest.Callback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");
                            // msg is required: without it the reply is dropped, even for code 1.
                            String msg = jsonObject.getString("msg");
                            // Dialogs and toasts are posted to the activity's UI thread whichever
                            // thread delivers this reply.
                            activity.runOnUiThread(() -> {
                                // 1012 reuses BannedDialog with a fixed message instead of msg;
                                // any unlisted code, for example 500, only toasts msg.
                                switch (code) {
                                    case 1://上传成功
                                        Logger.i("updateGameTime >>> \u4e0a\u4f20\u6e38\u620f\u65f6\u95f4\u6210\u529f");
                                        break;
                                    case 1010: //未成年人达到限定游戏时间
                                        Logger.w("updateGameTime >>> code 1010 \u672a\u6210\u5e74\u4eba\u8fbe\u5230\u9650\u5b9a\u6e38\u73a9\u65f6\u95f4");
                                        new LimitAgeDialog(activity).show();
                                        break;
                                    case 1011: //封禁
                                        Logger.w("updateGameTime >>> code 1011 "+msg);
                                        new BannedDialog(activity, msg).show();
                                        break;
                                    case 1012: //重新登录
                                        Logger.w("updateGameTime >>> code 1012 \u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                                        new BannedDialog(activity, "\u767b\u5f55\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55").show();
                                        break;
                                    default:
                                        ToastUtil.show(activity, msg);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        };
        // Delay 0 sends the first report at once, then every 60 * 1000 = 60 000 ms until
        // cancelled; this Timer method uses fixed-delay scheduling, so a late run pushes later
        // ones back.
        timer.schedule(timerTask, 0, 60 * 1000);
    }

    /**
     * Same endpoint and parameters as enterServer, but the reply is only logged: no pop-up timers
     * start and CurrentRoleConfig is left alone.
     */
    public void updateRoleInfo(String serverId, String serverName, String roleId, String roleName, String level, String vipLevel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serverId", serverId);
        params.put("serverName", serverName);
        params.put("roleId", roleId);
        params.put("nickName", roleName);
        params.put("level", level);
        params.put("vip", vipLevel);
        params.put("uid", CurrentUserConfig.getInstance().getUid());
        params.put("mac", SdkConfig.getInstance().getMacAddress());
        params.put("deviceid", SdkConfig.getInstance().getTrackingDeviceId());

        RequestHelper.requestSelectRole(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                Logger.e("\u89d2\u8272\u4fe1\u606f\u66f4\u65b0\u5931\u8d25: net error");
            }

            @Override
            public void onResponse(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    if ("1".equals(code)) {
                        Logger.i("\u89d2\u8272\u4fe1\u606f\u66f4\u65b0\u6210\u529f");
                    } else {
                        Logger.e("\u89d2\u8272\u4fe1\u606f\u66f4\u65b0\u5931\u8d25: code = " + code);
                    }
                } catch (JSONException e) {
                    Logger.e("\u89d2\u8272\u4fe1\u606f\u66f4\u65b0\u5931\u8d25: json error");
                    e.printStackTrace();
                }
            }
        });
    }

    private void startInviteReviewTimer(Activity activity, long delayTime) {
        if (inviteReviewTimer != null) {
            inviteReviewTimer.cancel();
            inviteReviewTimer = null;
        }
        // delayTime is in seconds and the 1000 ms tick does nothing; only onFinish matters.
        // Example: 120 gives 120 000 ms.
        inviteReviewTimer = new CountDownTimer(delayTime * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                HashMap<String, String> params = new HashMap<>();
                // The ids are read when the countdown ends, so a role change during the delay
                // sends the newer ids.
                params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
                params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());
                RequestHelper.requestInviteReview(params, new BaseRequest.Callback() {
                    @Override
                    public void onError(Call call, Exception e) {
                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String code = jsonObject.getString("code");
                            if ("1".equals(code)) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String isOpen = dataObject.getString("isOpen");
                                // Once isOpen is "1", awardStatus, des, otherUrl, images and
                                // useTapRedirect are required; any missing one drops the reply
                                // through the catch.
                                if ("1".equals(isOpen)) {
                                    boolean isAwardReceived = dataObject.getString("awardStatus").equals("1");//是否给奖励
                                    String description = dataObject.getString("des");//描述
                                    String jumpUrl = dataObject.getString("otherUrl");
                                    JSONArray images = dataObject.getJSONArray("images");//图片
                                    boolean useTap = dataObject.getString("useTapRedirect").equals("1");
                                    // validIntTime is optional seconds: missing gives 0 ms, 15
                                    // gives 15 000 ms.
                                    long displayDuration = 1000 * dataObject.optLong("validIntTime");

                                    // An empty description, empty URL or empty image list
                                    // suppresses the dialog even when it is open.
                                    if (!"".equals(description) && !"".equals(jumpUrl) && images.length() != 0) {
                                        InviteReviewDialog.getInstance(activity).showDialog(isAwardReceived, description, jumpUrl, images, useTap, displayDuration);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    private void startVipCustomerTimer(Activity activity,long delayTime) {
        if (vipCustomerTimer != null) {
            vipCustomerTimer.cancel();
            vipCustomerTimer = null;
        }
        // delayTime is in seconds, as in the other countdowns; only onFinish does work.
        vipCustomerTimer = new CountDownTimer(delayTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            // Login and the already-shown flag are checked at expiry, so a logout or the flag
            // being set during the delay stops the automatic pop-up.
            @Override
            public void onFinish() {
                //没登录或者已弹出过，就不调用了
                if(TextUtils.isEmpty(CurrentUserConfig.getInstance().getUid()) || CurrentRoleConfig.getInstance().isHasVipCustomerDialogShowed()){
                    Logger.i("\u5f53\u524d\u65e0\u767b\u5f55\u7528\u6237\u6216\u5df2\u4e3b\u52a8\u70b9\u51fb\u8fc7\u5f39\u7a97\u5165\u53e3\uff0c\u65e0\u9700\u81ea\u52a8\u5f39\u51fa");
                }else{
                    RequestHelper.requestVipCustomerConfig(new BaseRequest.Callback() {
                        @Override
                        public void onError(Call call, Exception e) {}

                        @Override
                        public void onResponse(String json) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                String code = jsonObject.getString("code");
                                if ("1".equals(code)) {
                                    // image, jumpUrl and customer are required; closeImg and
                                    // jumpImg fall back to empty strings.
                                    JSONObject dataObject = jsonObject.getJSONObject("data");
                                    String imageUrl = dataObject.getString("image");//弹窗图片
                                    String friendUrl = dataObject.getString("jumpUrl");//好友跳转链接
                                    String customerService = dataObject.getString("customer");//联系企服
                                    String closeImg = dataObject.optString("closeImg");
                                    String jumpImg = dataObject.optString("jumpImg");
                                    // The dialog is built on the UI thread and queued through
                                    // showWithQueue, like the daily sign-in and WeCom pop-ups.
                                    activity.runOnUiThread(()->{
                                        new VIPCustomerDialog(activity, imageUrl, friendUrl, customerService,closeImg,jumpImg).showWithQueue();
                                    });
                                }
                            }catch (JSONException e){
                                Logger.e("\u4e13\u5c5e\u5ba2\u670d\u914d\u7f6eJSON\u6570\u636e\u89e3\u6790\u5931\u8d25: " +e.getMessage());
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private void startDailySignInTimer(Activity activity, long delayTime) {
        if (dailySignInTimer != null) {
            dailySignInTimer.cancel();
            dailySignInTimer = null;
        }
        // delayTime is in seconds; the countdown only exists to trigger the sign-in request when
        // it ends.
        dailySignInTimer = new CountDownTimer(delayTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                RequestHelper.requestDailySignIn(new BaseRequest.Callback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            String code = jsonObject.getString("code");
                            if ("1".equals(code)) {
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                // noRemind, url and images are all read before the check, so a
                                // missing one drops the reply even when no dialog would show.
                                String noRemind = dataObject.getString("noRemind");
                                String jumpUrl = dataObject.getString("url");
                                String imgUrl = dataObject.getString("images");
                                if ("0".equals(noRemind)) {//签到接口返回无提醒签到为0，显示界面
                                    // A main-looper Handler adds 3000 ms and shows the dialog on
                                    // the UI thread. Example: delay "60" opens it about 63 s after
                                    // the enter reply, plus request time.
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.postDelayed(() -> {
                                        new DailySignInDialog(activity, imgUrl, jumpUrl).showWithQueue();
                                    },3000);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Cancels the old WeCom countdown before the request; the new countdown starts only when the
     * reply arrives.
     */
    private void startWeComTimer(Activity activity) {
        if (weComTimer != null) {
            weComTimer.cancel();
            weComTimer = null;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "1");
        // Example: the counter goes from 4 to 5 here; if another call or reset() raises it to 6
        // before this reply, the reply is ignored.
        int request = ++weComRequests;
        RequestHelper.requestWeCom(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String json) {
                // A later request or reset() makes this answer stale; it starts no timer.
                if (request != weComRequests) return;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String code = jsonObject.getString("code");
                    if ("1".equals(code)) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String isOpen = dataObject.getString("isOpen");
                        JSONObject objectdata = dataObject.getJSONObject("data");
                        // delayTime sits in the inner data object and is read before isOpen is
                        // checked, so a missing one drops the reply even when closed.
                        String delayTime = objectdata.getString("delayTime");
                        if ("1".equals(isOpen)) {
                            String description = objectdata.getString("des");
                            String url = objectdata.getString("url");
                            JSONArray imgs = objectdata.getJSONArray("imgs");
                            // Seconds become milliseconds, for example "45" gives 45 000 ms.
                            weComTimer = new CountDownTimer(Long.parseLong(delayTime) * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    // Content is checked at expiry: an empty des, an empty url or
                                    // no images means no dialog.
                                    if (!"".equals(description) && !"".equals(url) && imgs.length() > 0) {
                                        new WeComDialog(activity, description, url, imgs).showWithQueue();
                                    }
                                }
                            };
                            weComTimer.start();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


}
