/*
 * Directs BaseRequest's shared parameters and send methods to HttpConfig.CheckGiftCode.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 校验礼包码
 */
public class CheckGiftCodeRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.CheckGiftCode;
    }
}
