/* Stand-in for the BDConvert attribution SDK's BDConvertLifecycleCallback (the real SDK isn't served by any registry): init and send results. */
package com.bytedance.ads.convert.callback;

public interface BDConvertLifecycleCallback {
    void onEventSendFailure(String eventName, int errCode, String errMessage, Throwable throwable);

    void onEventSendSuccess(String eventName, String platformId);

    void onInitFailure(int errCode, Throwable throwable);

    void onInitSuccess();

    void onOtherError(int errCode, Throwable throwable);
}
