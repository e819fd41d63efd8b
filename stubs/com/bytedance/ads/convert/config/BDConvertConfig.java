/* Stand-in for the BDConvert attribution SDK's BDConvertConfig (the real SDK isn't served by any registry): a plain holder of the init options. */
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;

public class BDConvertConfig {
    /** Supplies an id (OAID or Android ID) when the SDK asks for it. */
    public interface IdCallback {
        String get();
    }

    private boolean autoSendLaunchEvent;
    private boolean playSessionEnable;
    private boolean enableOAID;
    private IdCallback oaidCallback;
    private IdCallback androidIdCallback;
    private BDConvertLifecycleCallback lifecycleCallback;

    public void setAutoSendLaunchEvent(boolean autoSendLaunchEvent) {
        this.autoSendLaunchEvent = autoSendLaunchEvent;
    }

    public void setPlaySessionEnable(boolean playSessionEnable) {
        this.playSessionEnable = playSessionEnable;
    }

    public void setEnableOAID(boolean enableOAID) {
        this.enableOAID = enableOAID;
    }

    public void setCustomOaidCallback(IdCallback oaidCallback) {
        this.oaidCallback = oaidCallback;
    }

    public void setCustomAndroidIDCallback(IdCallback androidIdCallback) {
        this.androidIdCallback = androidIdCallback;
    }

    public void setLifecycleCallback(BDConvertLifecycleCallback lifecycleCallback) {
        this.lifecycleCallback = lifecycleCallback;
    }

    public BDConvertLifecycleCallback getLifecycleCallback() {
        return lifecycleCallback;
    }
}
