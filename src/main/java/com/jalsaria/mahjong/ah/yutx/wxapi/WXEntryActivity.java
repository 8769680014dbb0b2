/*
 * Receives WeChat's replies. Each intent, from onCreate or onNewIntent, goes to the WeChat API,
 * which calls onReq or onResp; the activity finishes once a reply is handled or when the API
 * rejects the intent. Only a login reply, and only when Constants marks the request as a login, is
 * passed to the script through JniTools.
 */
package com.jalsaria.mahjong.ah.yutx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalsaria.mahjong.ah.yutx.Constants;
import com.jalsaria.mahjong.ah.yutx.jni.JniTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录、分享回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so getIntent returns this newer intent rather than the one the activity was
        // created with.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent){
        if(!api.handleIntent(intent, this)){
            finish();
        }
    }

    /**
     * 微信请求
     */
    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    /**
     * 微信返回: a login's reply goes to the script, a share's is only closed
     */
    @Override
    public void onResp(BaseResp resp) {
        if(Constants.isReqWXType() && resp instanceof SendAuth.Resp){
            JniTools.loginResult(resp.errCode, ((SendAuth.Resp) resp).code);
        }
        finish();
    }
}
