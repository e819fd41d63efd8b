/*
 * Sends the shared BaseRequest parameters to the HttpConfig.GetGiftCode address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 领取礼包
 */
public class GiftCodeRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.GetGiftCode;
    }
}
