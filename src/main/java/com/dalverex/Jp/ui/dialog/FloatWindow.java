/*
 * Hosts the floating menu as one dialog whose content view the go* methods swap out; each time
 * content is created it starts from FloatIndexView. Five screens (fuliView, customerView,
 * settingView, walletView, couponActsView) are built once and reused while the window stays open,
 * so their view state survives navigating away and back. dismiss drops them, so the next opening
 * builds new ones. The remaining screens, including the index, are rebuilt on each navigation, and
 * every screen is constructed with this window.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.dalverex.Jp.ui.view.FloatBindPhoneView;
import com.dalverex.Jp.ui.view.FloatChangePwdView;
import com.dalverex.Jp.ui.view.FloatCouponActsView;
import com.dalverex.Jp.ui.view.FloatCustomerView;
import com.dalverex.Jp.ui.view.FloatFuliView;
import com.dalverex.Jp.ui.view.FloatIndexView;
import com.dalverex.Jp.ui.view.FloatSettingView;
import com.dalverex.Jp.ui.view.FloatUnbindPhoneView;
import com.dalverex.Jp.ui.view.FloatUserCouponView;
import com.dalverex.Jp.ui.view.FloatWalletView;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.SPHelper;
import com.dalverex.Jp.utils.ScreenUtil;
import com.dalverex.Jp.utils.ToastUtil;

/**
 * 承载浮动窗口内所有界面切换的弹窗页面
 */
public class FloatWindow extends BaseDialog {
    /**
     * Singleton tied to the Activity passed in. A call with another Activity gets a new window
     * for that one.
     */
    private static FloatWindow instance;
    /**
     * Opens the "LoginMemory" preferences, the same name LoginDialog uses, and hands them to
     * screens through getSpHelper.
     */
    private SPHelper spHelper;
    /**
     * Cached screens are created lazily by their go* method and set back to null in dismiss.
     */
    private FloatFuliView fuliView;
    private FloatCustomerView customerView;
    private FloatSettingView settingView;
    private FloatWalletView walletView;
    private FloatCouponActsView couponActsView;

    public FloatWindow(Activity activity) {
        super(activity);
        spHelper = new SPHelper(activity, "LoginMemory");
    }

    public static FloatWindow getInstance(Activity activity) {
        // A request from a different Activity replaces the field, so new views are built with that
        // Activity. The previous instance is only dropped from the field, not dismissed.
        if (instance == null || instance.getActivity() != activity) {
            instance = new FloatWindow(activity);
        }

        return instance;
    }

    @Override
    public View createContentView() {
        return new FloatIndexView(getActivity(), this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        fuliView = null;
        customerView = null;
        settingView = null;
        walletView = null;
        couponActsView = null;
    }

    public SPHelper getSpHelper() {
        return spHelper;
    }

    public void goBindPhoneView() {
        setContentView(new FloatBindPhoneView(getActivity(), this));
    }

    public void goChangePwdView(boolean hasOldPwd) {
        setContentView(new FloatChangePwdView(getActivity(), this, hasOldPwd));
    }

    public void goCouponActsView() {
        if (couponActsView == null) {
            couponActsView = new FloatCouponActsView(getActivity(), this);
        }
        setContentView(couponActsView);
    }

    public void goCustomerView() {
        if (customerView == null) {
            customerView = new FloatCustomerView(getActivity(), this);
        }
        setContentView(customerView);
    }

    public void goFuliView() {
        if (fuliView == null) {
            fuliView = new FloatFuliView(getActivity(), this);
        }
        setContentView(fuliView);
    }

    /**
     * Unlike the cached screens, the index view is rebuilt on each call.
     */
    public void goMainView() {
        setContentView(new FloatIndexView(getActivity(), this));
    }

    public void goSettingView() {
        if (settingView == null) {
            settingView = new FloatSettingView(getActivity(), this);
        }
        setContentView(settingView);
    }

    public void goUnbindPhoneView(String phone) {
        setContentView(new FloatUnbindPhoneView(getActivity(), this, phone));
    }

    public void goUserCouponView() {
        setContentView(new FloatUserCouponView(getActivity(), this));
    }

    public void goWalletView() {
        if (walletView == null) {
            walletView = new FloatWalletView(getActivity(), this);
        }
        setContentView(walletView);
    }

    /**
     * Shows a toast and leaves the current screen in place.
     */
    public void goZoneView() {
        ToastUtil.show(getActivity(), "功能开发中");
    }

    @Override
    public void show() {
        // The window animation has to be set before super.show to apply to this showing. Portrait
        // and landscape use different styles.
        if (!ScreenUtil.isLandscape(getActivity())) {
            getWindow().setWindowAnimations(ResUtil.getId(getActivity(), "style", "hg_dialog_translate"));
        } else {
            getWindow().setWindowAnimations(ResUtil.getId(getActivity(), "style", "hg_dialog_translate_land"));
        }
        super.show();
        // Applied again on each show, so back-press and cancel close the window.
        setCancelable(true);
    }
}
