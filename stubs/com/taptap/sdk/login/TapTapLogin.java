/*
 * Stand-in for the TapTap SDK's TapTapLogin (the real SDK isn't served by any registry): the "user"
 * signs in with the account set through setSignInAccount, or cancels when none is set.
 */
package com.taptap.sdk.login;

import android.app.Activity;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;

public class TapTapLogin {
    private static TapTapAccount signInAccount;
    private static TapTapAccount currentAccount;

    /** Stand-in only: the account the user will sign in with; null makes the user cancel. */
    public static void setSignInAccount(String name, String openId) {
        signInAccount = name == null && openId == null ? null : new TapTapAccount(name, openId);
    }

    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        if (signInAccount == null) {
            callback.onCancel();
            return;
        }
        currentAccount = signInAccount;
        callback.onSuccess(currentAccount);
    }

    public static TapTapAccount getCurrentTapAccount() {
        return currentAccount;
    }

    public static void logout() {
        currentAccount = null;
    }
}
