package com.jalsaria.mahjong.ah.yutx.wxapi;

import com.jalsaria.mahjong.ah.yutx.jni.JniTools;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付回调: handles WeChat's intent as WXEntryActivity does
 */
public class WXPayEntryActivity extends WXEntryActivity {

    /**
     * 微信支付返回
     */
    @Override
    public void onResp(BaseResp resp) {
        JniTools.payResult(resp.errCode);
        finish();
    }
}
