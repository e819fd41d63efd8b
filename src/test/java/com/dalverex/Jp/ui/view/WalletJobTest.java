/*
 * Checks that the wallet page, opened from the float menu with switchStatus set to 1 in the init
 * config, shows the backend user's 120 points in tv_jifen.
 */
package com.dalverex.Jp.ui.view;

import org.junit.Test;

public class WalletJobTest extends FloatTestCase {

    @Test
    public void walletShowsThePlayersPoints() throws Exception {
        backend.config("init").put("switchStatus", "1");
        backend.user(PHONE).points = 120;
        loginByPhoneCode(PHONE);
        tapIcon();
        tapMenu("我的钱包");
        waitFor(() -> "120".equals(text("tv_jifen")));
    }
}
