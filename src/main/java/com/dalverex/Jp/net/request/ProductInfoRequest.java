/*
 * Routes the inherited BaseRequest calls to the HttpConfig.GetProductInfo address.
 */
package com.dalverex.Jp.net.request;

import com.dalverex.Jp.config.HttpConfig;

/**
 * 获取商品列表
 */
public class ProductInfoRequest extends BaseRequest {
    @Override
    public String getUrl() {
        return HttpConfig.GetProductInfo;
    }
}
