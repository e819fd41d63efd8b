/*
 * Shows the user's points in the floating window. Construction inflates the layout, then initView
 * binds the back button and the points label and calls getJifenInfo, which fetches user info once
 * and writes data.points into the label. Back returns to the floating window's main view.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浮窗--积分中心
 */
public class FloatWalletView extends LinearLayout {
    private FloatWindow floatWindow;
    private Activity activity;

    private ImageView ivBack;
    private TextView tvPoints;

    public FloatWalletView(Activity activity, FloatWindow floatWindow) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_float_wallet"), this);
        initView();
    }

    /**
     * 拉取积分信息
     */
    private void getJifenInfo() {
        // A code other than 1 is ignored without any message and leaves the label as the layout
        // set it; only network and parse errors show the toast.
        RequestHelper.requestUserInfo(new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "积分信息获取失败");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jb = new JSONObject(response);
                    int code = jb.getInt("code");
                    if(1 == code) {
                        JSONObject data = jb.getJSONObject("data");
                        // getString also accepts a numeric points value and returns its text; a
                        // missing data or points key goes to the catch.
                        String points = data.getString("points");
                        tvPoints.setText(points);
                    }
                } catch (JSONException e) {
                    ToastUtil.show(activity, "积分信息获取失败");
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        ivBack = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        tvPoints = findViewById(ResUtil.getId(getContext(), "id", "tv_jifen"));
        AnimationUtil.click(0.5f, ivBack);

        ivBack.setOnClickListener(v -> floatWindow.goMainView());

        // Called last so that tvPoints is bound before the response can use it.
        getJifenInfo();
    }
}
