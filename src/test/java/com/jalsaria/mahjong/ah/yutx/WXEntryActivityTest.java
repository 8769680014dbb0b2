/*
 * Robolectric tests that deliver WeChat replies the way the SDK does and check what reaches the
 * script. Each test first builds and starts an AppActivity.
 */
package com.jalsaria.mahjong.ah.yutx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.jalsaria.mahjong.ah.yutx.jni.JniTools;
import com.jalsaria.mahjong.ah.yutx.wxapi.WXEntryActivity;
import com.jalsaria.mahjong.ah.yutx.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() {
        Robolectric.buildActivity(AppActivity.class).setup();
    }

    /** Sends the reply as WeChat does and launches the entry activity with the intent it made. */
    private Activity reply(Class<? extends Activity> entry, BaseResp resp) {
        // MMessageActV2.send builds the launch intent from these args. The resp's fields go into
        // the bundle along with the token key that WeChat's own replies carry, and the started
        // intent is then used to create the entry activity.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        return Robolectric.buildActivity(entry,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loginReplyReachesScriptAndLogOutForgetsIt() {
        // Marks the request as a login, so the reply is forwarded to the script.
        Constants.setReqWXType(true);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "abc";
        assertTrue(reply(WXEntryActivity.class, resp).isFinishing());
        // Only errCode appears in the script call; the code string is kept for getMsgData until
        // logOut clears it to empty.
        assertEquals("javaTools.loginResult(0);", AppActivityTest.script().get(0));
        assertEquals("abc", JniTools.getMsgData());
        JniTools.logOut();
        assertEquals("", JniTools.getMsgData());
    }

    @Test
    public void payReplyReachesScript() {
        PayResp resp = new PayResp();
        resp.errCode = -2;
        reply(WXPayEntryActivity.class, resp);
        // The script gets 0 and then the error code -2.
        assertEquals("javaTools.payResult(0,-2);", AppActivityTest.script().get(0));
    }

    @Test
    public void shareReplyIsOnlyClosed() {
        // With the request not marked as a login, even an auth reply is only closed.
        Constants.setReqWXType(false);
        assertTrue(reply(WXEntryActivity.class, new SendAuth.Resp()).isFinishing());
        assertTrue(AppActivityTest.script().isEmpty());
    }
}
