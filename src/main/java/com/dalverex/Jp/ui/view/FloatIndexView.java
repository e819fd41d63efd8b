/*
 * Builds the main menu page of the floating window. The header shows the user name and the
 * real-name status, and below it sits a four-column grid of entries. Which entries appear depends
 * on role config and one stored flag. Each GridItemData carries a numeric index. The adapter hands
 * that index back on click, and one listener turns it into FloatWindow navigation, a questionnaire
 * dialog, a VIP customer service request, or a confirmation dialog for hiding the float icon or
 * switching accounts. The entry list is built only once, from the constructor, so later config
 * changes show up only in a newly created view.
 */
package com.dalverex.Jp.ui.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalverex.Jp.config.CurrentRoleConfig;
import com.dalverex.Jp.config.CurrentUserConfig;
import com.dalverex.Jp.listener.CallbackManager;
import com.dalverex.Jp.net.RequestHelper;
import com.dalverex.Jp.net.request.BaseRequest;
import com.dalverex.Jp.ui.adapter.FloatIndexGridAdapter;
import com.dalverex.Jp.ui.dialog.FloatWindow;
import com.dalverex.Jp.ui.dialog.QuestionnaireDialog;
import com.dalverex.Jp.ui.dialog.TipsDialog;
import com.dalverex.Jp.ui.dialog.VIPCustomerDialog;
import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.Logger;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatIndexView extends LinearLayout implements View.OnClickListener {

    private ImageView backView;
    private TextView nameView;
    private TextView realNameView;
    private RecyclerView menuView;
    private Activity activity;

    private FloatWindow floatWindow;
    private FloatIndexGridAdapter menuAdapter;
    /**
     * Filled once by initViews in display order. The adapter is built over this same list.
     */
    private List<GridItemData> gridItems = new ArrayList<>();


    /**
     * The layout is inflated into this view before initViews, because initViews finds its children
     * by id. floatWindow must be assigned first, because the wallet check reads
     * floatWindow.getSpHelper().
     */
    public FloatIndexView(Activity activity, FloatWindow floatWindow) {
        super(activity);
        this.floatWindow = floatWindow;
        this.activity = activity;
        LayoutInflater.from(activity).inflate(ResUtil.getLayoutId(activity, "hg_float_index"), this);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener, since grid clicks go through the adapter's
        // listener. Back closes the whole floating window instead of returning to a previous page.
        if (v == backView) {
            floatWindow.dismiss();
        }
    }

    private void initViews() {
        backView = findViewById(ResUtil.getId(getContext(), "id", "iv_back"));
        nameView = findViewById(ResUtil.getId(getContext(), "id", "tv_name"));
        realNameView = findViewById(ResUtil.getId(getContext(), "id", "tv_real_name"));
        menuView = findViewById(ResUtil.getId(getContext(), "id", "rv_menu"));
        backView.setOnClickListener(this);
        AnimationUtil.click(0.5f, backView);
        // For login types 1 and 2, the first run of seven digits is masked and the first three of
        // them are kept. For example, "13812345678" becomes "138****5678", and "ab1234567xy"
        // becomes "ab123****xy". A name with no seven consecutive digits is left unchanged.
        if (CurrentUserConfig.getInstance().getLoginType() == 1 || CurrentUserConfig.getInstance().getLoginType() == 2) {
            String username = CurrentUserConfig.getInstance().getUserName();
            username = username.replaceAll("(\\d{3})\\d{4}(.*)", "$1****$2");
            nameView.setText(username);
        } else {
            nameView.setText(CurrentUserConfig.getInstance().getUserName());
        }
        // Only the real-name case sets the text; otherwise the layout's own text stays.
        if (CurrentUserConfig.getInstance().isReal()) {
            realNameView.setText("实名状态：已实名");
        }

        // The index is what the click listener switches on, while the title and icon are for
        // display only. Entries 2, 3 and 4 are always added, and 98 and 99 always come last.
        gridItems.add(new GridItemData("活动福利", getDrawableId("hg_icon_gift"), 2));
        gridItems.add(new GridItemData("客服中心", getDrawableId("hg_icon_costomer"), 3));
        gridItems.add(new GridItemData("个人设置", getDrawableId("hg_icon_setting"), 4));
        if (CurrentRoleConfig.getInstance().isQuestionnaireShow()) {
            gridItems.add(new GridItemData("调查问卷", getDrawableId("hg_icon_questionnaire"), 5));
        }
        if (CurrentRoleConfig.getInstance().isVipCustomerShow()) {
            gridItems.add(new GridItemData("VIP客服", getDrawableId("hg_icon_vip"), 6));
        }
        // Entries 7 and 9 both need a non-empty server id and a non-empty role id.
        if (!TextUtils.isEmpty(CurrentRoleConfig.getInstance().getServerId())
                && !TextUtils.isEmpty(CurrentRoleConfig.getInstance().getRoleId())) {
            gridItems.add(new GridItemData("我的卡券", getDrawableId("hg_icon_coupon"), 7));
        }
        // A missing "show_jifen" key defaults to "", so the wallet stays hidden unless the stored
        // value is exactly "1".
        if ("1".equals(floatWindow.getSpHelper().get("show_jifen", ""))) {
            gridItems.add(new GridItemData("我的钱包", getDrawableId("hg_icon_wallet"), 8));
        }
        if (!TextUtils.isEmpty(CurrentRoleConfig.getInstance().getServerId())
                && !TextUtils.isEmpty(CurrentRoleConfig.getInstance().getRoleId())) {
            gridItems.add(new GridItemData("卡券活动", getDrawableId("hg_icon_zone"), 9));
        }
        gridItems.add(new GridItemData("隐藏浮窗", getDrawableId("hg_icon_hide_float"), 98));
        gridItems.add(new GridItemData("切换账号", getDrawableId("hg_icon_change_account"), 99));


        // Four columns, so the entries wrap into rows of four.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        menuView.setLayoutManager(layoutManager);
        menuAdapter = new FloatIndexGridAdapter(gridItems);
        menuView.setAdapter(menuAdapter);
        menuAdapter.setOnItemClickListener(new FloatIndexGridAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, int index) {
                // Dispatch uses the item's index, not its grid position, so optional entries can
                // be absent without shifting the other handlers.
                if (index == 1) {
                    floatWindow.goZoneView();
                } else if (index == 2) {
                    floatWindow.goFuliView();
                } else if (index == 3) {
                    floatWindow.goCustomerView();
                } else if (index == 4) {
                    floatWindow.goSettingView();
                } else if (index == 5) {
                    showQuestionnaire();
                } else if (index == 6) {
                    loadVipCustomer();
                } else if (index == 7) {
                    floatWindow.goUserCouponView();
                } else if (index == 8) {
                    floatWindow.goWalletView();
                } else if (index == 9) {
                    floatWindow.goCouponActsView();
                }  else if (index == 98) {
                    // Index 98 asks first. Submit hides the floating icon singleton and closes
                    // this window, while cancel only logs.
                    TipsDialog tipsDialog = new TipsDialog(activity, new TipsDialog.Callback() {
                        @Override
                        public void cancel() {
                            Logger.i("取消隐藏浮窗");
                        }

                        @Override
                        public void submit() {
                            Logger.i("隐藏浮窗");
                            FloatIconView.getInstance(activity).hide();
                            floatWindow.dismiss();
                        }
                    });
                    tipsDialog.setMessage("隐藏浮窗", "即将隐藏浮窗直至下次登录，是否继续?");
                    tipsDialog.show();
                } else if (index == 99) {
                    // Index 99 closes the window and then reports a logout with type 2 through
                    // CallbackManager. Cancel only logs.
                    TipsDialog tipsDialog = new TipsDialog(activity, new TipsDialog.Callback() {
                        @Override
                        public void cancel() {
                            Logger.i("取消切换账号");
                        }

                        @Override
                        public void submit() {
                            Logger.i("切换账号");
                            floatWindow.dismiss();
                            CallbackManager.getInstance().onLogoutSuccess(2, "悬浮窗切换账号");
                        }
                    });
                    tipsDialog.setMessage("切换账号", "即将登出当前账号，是否继续?");
                    tipsDialog.show();
                }
            }
        });
    }

    /**
     * 点击问卷调查
     */
    private void showQuestionnaire() {
        // Config is read again at click time, and a non-empty URL is also required. If either
        // check fails, a toast is shown and the window stays open.
        if (CurrentRoleConfig.getInstance().isQuestionnaireShow() && !TextUtils.isEmpty(CurrentRoleConfig.getInstance().getQuestionnaireUrl())) {
            QuestionnaireDialog.getInstance(activity).showDialog(CurrentRoleConfig.getInstance().getQuestionnaireId(), CurrentRoleConfig.getInstance().getQuestionnaireUrl());
            floatWindow.dismiss();
        } else {
            ToastUtil.show(activity, "没有可填写的问卷");
        }
    }

    /**
     * Requests the VIP customer service config. Only a "1" code opens the dialog; any other code
     * does nothing. If image, jumpUrl or customer is missing, getString throws, which leads to the
     * error toast. closeImg and jumpImg are optional: optString returns "" when they are absent.
     */
    private void loadVipCustomer() {
        RequestHelper.requestVipCustomerConfig(new BaseRequest.Callback() {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtil.show(activity, "VIP专属客服请求失败，请检查网络");
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // getString coerces a numeric 1 to "1", so both a numeric and a string code
                    // match.
                    String code = object.getString("code");
                    if ("1".equals(code)) {
                        // 解析 data 对象中的字段
                        JSONObject dataObject = object.getJSONObject("data");
                        String image = dataObject.getString("image");
                        String jumpUrl = dataObject.getString("jumpUrl");
                        String customer = dataObject.getString("customer");
                        
                        // 获取可选的配置项
                        String closeImg = dataObject.optString("closeImg");
                        String jumpImg = dataObject.optString("jumpImg");

                        // The dialog is built and shown through runOnUiThread.
                        activity.runOnUiThread(() -> {
                            new VIPCustomerDialog(activity, image, jumpUrl, customer, closeImg, jumpImg).showWithQueue();
                        });

                        // The flag is set and the window dismissed right after the dialog is
                        // posted, without waiting for it to appear.
                        CurrentRoleConfig.getInstance().setHasVipCustomerDialogShowed(true);
                        floatWindow.dismiss();
                    }
                } catch (JSONException e) {
                    Logger.e("专属客服配置JSON数据解析失败: " + e.getMessage());
                    ToastUtil.show(activity, "VIP专属客服获取失败，请联系游戏客服");
                }
            }
        });
    }


    /**
     * Resolves the drawable resource id from its name through ResUtil at runtime.
     */
    private int getDrawableId(String drawableName) {
        return ResUtil.getId(getContext(), "drawable", drawableName);
    }


    /**
     * 菜单数据模型
     */
    public static class GridItemData {
        /**
         * Fields are final, so an item's title, icon and index never change once it is created.
         */
        private final String title;
        private final int iconResId;
        private final int index;

        public GridItemData(String title, int iconResId, int index) {
            this.title = title;
            this.iconResId = iconResId;
            this.index = index;
        }


        public int getIconResId() {
            return iconResId;
        }

        public int getIndex() {
            return index;
        }


        public String getTitle() {
            return title;
        }
    }
}
