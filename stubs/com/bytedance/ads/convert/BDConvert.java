/* Stand-in for the BDConvert attribution SDK's BDConvert (the real SDK isn't served by any registry): init reports success through its lifecycle callback. */
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ads.convert.config.BDConvertConfig;

public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();

    public void init(Context context, BDConvertConfig config, Activity activity) {
        config.getLifecycleCallback().onInitSuccess();
    }
}
