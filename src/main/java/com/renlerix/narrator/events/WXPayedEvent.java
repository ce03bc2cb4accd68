/*
 * Immutable event that carries one WeChat SDK response object to its subscribers.
 */
package com.renlerix.narrator.events;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付结果
 */
public class WXPayedEvent {
    private final BaseResp baseResp;

    public WXPayedEvent(BaseResp baseResp) {
        this.baseResp = baseResp;
    }

    public BaseResp getBaseResp() {
        return baseResp;
    }
}
