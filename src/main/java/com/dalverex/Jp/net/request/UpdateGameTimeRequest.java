/*
 * Overrides only getUrl, so BaseRequest's requests go to HttpConfig.UpdatePlayGameTime.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

public class UpdateGameTimeRequest extends BaseRequest {

    @Override
    public String getUrl() {
        return HttpConfig.UpdatePlayGameTime;
    }
}
