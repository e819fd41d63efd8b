/* Stand-in for the TapTap SDK's TapTapAccount (the real SDK isn't served by any registry): a signed-in account's name and open id. */
package com.taptap.sdk.login;

public class TapTapAccount {
    private final String name;
    private final String openId;

    public TapTapAccount(String name, String openId) {
        this.name = name;
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public String getOpenId() {
        return openId;
    }
}
