/*
 * Shows a dialog while an external questionnaire link is open and reports how long the user spent
 * on it. showDialog stores the question id and URL, shows the dialog, records the start time in
 * seconds and opens the URL in a viewer activity. When the host calls onResume after that jump,
 * the dialog is dismissed. dismiss reports the start and end times first, then resets the session
 * flags. A successful report updates CurrentRoleConfig with the next questionnaire's visibility,
 * id and URL.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;

import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷调查弹窗
 */
public class QuestionnaireDialog extends BaseDialog {
    private static final String TAG = "QuestionnaireDialog";
    private TextView backButton;
    private String url = "";
    private String questionId = "";
    private long startTime = 0;
    /**
     * Set only after startActivity returns. onResume closes the dialog only when it is true.
     */
    private boolean jumpedToUrl = false;
    /**
     * Set once the report gets any server response. Together with the startTime check, it stops a
     * second report for the same session.
     */
    private boolean reported = false;
    /**
     * Only one dialog exists process-wide. It is bound to the Activity passed to getInstance, and
     * a call with another activity replaces it with a new dialog for that one.
     */
    private static QuestionnaireDialog instance;


    private QuestionnaireDialog(Activity activity) {
        super(activity);
        setCancelable(true);
    }

    /**
     * The same activity gets the cached dialog; a first call or a different activity gets a new
     * one.
     */
    public static QuestionnaireDialog getInstance(Activity activity) {
        if (instance == null || instance.getActivity() != activity) {
            instance = new QuestionnaireDialog(activity);
        }
        return instance;
    }

    /**
     * 打开问卷调查链接
     */
    private void openQuestionnaireUrl() {
        // 记录调查开始时间
        startTime = System.currentTimeMillis() / 1000;
        // 打开问卷调查链接
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An ACTION_VIEW intent lets the system pick an app for the URL. jumpedToUrl is only set
        // if this start does not throw.
        intent.setData(Uri.parse(url));
        getActivity().startActivity(intent);

        jumpedToUrl = true;
    }

    /**
     * 在关闭问卷调查对话框前执行
     * 上报问卷调查的用时
     */
    private void reportTime() {
        // Nothing is sent if this session was already reported or never started (startTime is
        // still 0).
        if (reported)
            return;
        if (startTime == 0)
            return;

        // For example, a start of 1000 and an end of 1065 reports a 65-second span as two
        // epoch-second strings.
        long endTime = System.currentTimeMillis() / 1000;

        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", questionId);
        params.put("serverId", CurrentRoleConfig.getInstance().getServerId());
        params.put("roleId", CurrentRoleConfig.getInstance().getRoleId());
        params.put("startTime", "" + startTime);
        params.put("endTime", "" + endTime);

        RequestHelper.reportQuestionnaireTime(params, new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                Logger.e(TAG, "网络请求错误", e);
            }

            @Override
            public void onResponse(String response) {
                // Set before parsing, so a non-1 code or a bad body still counts as reported; only
                // onError leaves it false.
                reported = true;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (1 == code) {
                        Logger.i(TAG, "上报问卷用时成功");

                        JSONObject data = jsonObject.getJSONObject("data");
                        int status = data.optInt("status", 0);
                        String questionId = data.optString("questionId");
                        String jumpUrl = data.optString("jumpUrl");
                        // Missing fields fall back to 0 and "", which hide the questionnaire and
                        // clear its id and URL.
                        CurrentRoleConfig.getInstance().setQuestionnaireShow(status == 1);
                        CurrentRoleConfig.getInstance().setQuestionnaireId(questionId);
                        CurrentRoleConfig.getInstance().setQuestionnaireUrl(jumpUrl);
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, "json解析错误", e);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        // The report runs before the dialog closes. The reset afterwards gives the next showDialog
        // a fresh session.
        reportTime();
        super.dismiss();
        jumpedToUrl = false;
        reported = false;
        startTime = 0;
    }

    /**
     * 从问卷页面返回时，若弹窗仍在显示，则关闭
     */
    public void onResume() {
        // Intended for the host activity's onResume. A resume that comes before the jump, or while
        // the dialog is hidden, is ignored.
        if (!isShowing()) {
            return;
        }
        if (!jumpedToUrl) {
            return;
        }
        dismiss();
    }

    /**
     * 显示弹窗
     *
     * @param questionId 问卷 ID
     * @param url        问卷地址
     */
    public void showDialog(String questionId, String url) {
        reported = false;
        this.questionId = questionId;
        this.url = url;

        // The dialog is shown before the URL is opened, so it is already showing when the user
        // comes back.
        super.show();

        // 打开问卷链接
        openQuestionnaireUrl();
    }

    @Override
    public View createContentView() {
        LinearLayout rootView = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_questionnaire"), rootView);

        backButton = rootView.findViewById(ResUtil.getId(getContext(), "id", "tv_back"));

        // 点击效果
        AnimationUtil.click(0.5f, backButton);
        // The back button goes through dismiss, so closing by hand also reports the elapsed time.
        backButton.setOnClickListener(v -> dismiss());

        return rootView;
    }
}
