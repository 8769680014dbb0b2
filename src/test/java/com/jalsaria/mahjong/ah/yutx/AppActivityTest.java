/*
 * Robolectric tests that drive AppActivity through the static JniTools calls the script uses and
 * check the Android side effects: view and window flags, toasts, vibration, battery, network,
 * voice recording, WeChat calls, URL opening and app update. Replies to the script are read back
 * from the log, where Cocos2dxJavascriptJavaBridge.evalString writes each code string under the
 * tag Cocos2dxJsBridge. setUp posts a sticky battery broadcast before the activity is built, so
 * Battery reads it on registration.
 */
package com.jalsaria.mahjong.ah.yutx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.jalsaria.mahjong.ah.yutx.jni.JniTools;
import com.jalsaria.mahjong.ah.yutx.simcpux.Util;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        // Posted before setup so the receiver registered while the activity is created gets level
        // 30 of 60 at once.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 30);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 60);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** What went back to the script through the engine's bridge. */
    static List<String> script() {
        // Idling the main looper first runs the tasks posted to the UI thread, so their script
        // calls are logged before they are read. The list holds every code logged so far in the
        // test, so indexes keep counting across calls.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> codes = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJsBridge")) {
            codes.add(item.msg);
        }
        return codes;
    }

    @Test
    public void startShowsGlViewKeepsScreenOnAndDestroyReleasesBattery() {
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)
                instanceof Cocos2dxGLSurfaceView);
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Exactly one battery receiver exists while the activity runs; after destroy none remain,
        // so the activity unregisters it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(battery).size());
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(battery).isEmpty());
    }

    @Test
    public void showMsgToastsAndVibrateVibrates() {
        JniTools.showMsg("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        JniTools.vibrate();
        assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void batteryIsLevelOverScale() {
        // 30 * 100 / 60 = 50, from the broadcast sent in setUp.
        assertEquals(50, JniTools.getBattery());
    }

    @Test
    public void wifiRssiAndNetworkType() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(-61);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(info);
        assertEquals(-61, JniTools.getWiFiRSSI());

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(ConnectivityManager.TYPE_MOBILE, JniTools.getNetWorkType());
        // With no active network, the type falls back to -1.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals(-1, JniTools.getNetWorkType());
    }

    @Test
    public void voiceRecordsMutesThenRestoresAndReports() throws Exception {
        // Codes 2 and 4 with no recording running send nothing to the script.
        JniTools.voice(2);
        JniTools.voice(4);
        assertTrue(script().isEmpty());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

        // Starting a recording mutes the music stream; the second 1 while recording is ignored,
        // and 2 stops the recording and restores the volume of 7.
        JniTools.voice(1);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        JniTools.voice(1);
        JniTools.voice(2);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        List<String> codes = script();
        // Event codes are RecordEventState ordinals: START 0, STOP 1, CANCEL 2, ERROR 3. Only two
        // codes here show that the repeated start sent nothing.
        assertEquals("javaTools.voiceState(0);", codes.get(0));
        assertEquals("javaTools.voiceState(1);", codes.get(1));
        assertEquals(2, codes.size());
        assertTrue(new File(JniTools.getVoicePath()).isFile());

        JniTools.voice(1);
        String path = JniTools.getVoicePath();
        JniTools.voice(3);
        // Index 3, because index 2 is the START of this second recording; cancel deletes its file.
        assertEquals("javaTools.voiceState(2);", script().get(3));
        assertFalse(new File(path).exists());

        // Replacing the cache directory with a plain file makes createTempFile fail, so start
        // reports ERROR as code 3 at index 4, and the volume stays at 7.
        File cache = activity.getCacheDir();
        for (File f : cache.listFiles()) {
            f.delete();
        }
        assertTrue(cache.delete() && cache.createNewFile());
        JniTools.voice(1);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("javaTools.voiceState(3);", script().get(4));
    }

    @Test
    public void deviceTypeAndVersion() {
        assertEquals(Build.MODEL, JniTools.deviceType());
        assertEquals("1.0", JniTools.getVersion());
    }

    @Test
    public void withoutWeChatLoginShareAndPayOnlyToast() {
        // Without WeChat on the device, login, share and pay each only show a toast, three in all,
        // and start no activity.
        assertEquals(1, JniTools.isSDKExistence());
        JniTools.loginWX();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装微信，请先安装微信", ShadowToast.getTextOfLatestToast());
        JniTools.shareWX(0, 1, "http://example.invalid", "t", "d", null);
        JniTools.payWX("a", "p", "pp", "v", "n", "1", "s");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Native graphics mode, so the icon is really decoded and encoded as PNG.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareImageSendsItAndAMissingImageSendsNothing() throws Exception {
        final List<Object> sent = new ArrayList<Object>();
        // A proxy IWXAPI that records each sendReq argument and answers true to every method
        // returning boolean and null to the rest; it is put into AppActivity's private api field.
        IWXAPI installed = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[] {IWXAPI.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add(args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        Field api = AppActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(activity, installed);
        File image = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A first argument of 1 sends to the timeline scene.
        JniTools.shareWX(1, 0, "", "t", "d", image.getPath());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(0)).scene);

        // A path with no file behind it sends no request, so the count stays at 1.
        JniTools.shareWX(0, 0, "", "t", "d", new File(activity.getCacheDir(), "none.png").getPath());
        assertEquals(1, sent.size());
    }

    @Test
    public void bmpToByteArrayGivesPngAndRecyclesOnlyWhenAsked() {
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon);
        byte[] kept = Util.bmpToByteArray(icon, false);
        // 0x89 then 'P' open the PNG signature.
        assertEquals((byte) 0x89, kept[0]);
        assertEquals('P', kept[1]);
        assertFalse(icon.isRecycled());
        Util.bmpToByteArray(icon, true);
        assertTrue(icon.isRecycled());
    }

    @Test
    public void openUrlStartsView() {
        JniTools.openUrl("http://example.invalid/page");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.invalid/page", intent.getDataString());
    }

    @Test
    public void appUpdateDownloadsWithProgressThenInstalls() throws Exception {
        // A local server on a free port (port 0) serves 100000 bytes, which takes several reads
        // and so gives several progress codes.
        final byte[] apk = new byte[100000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk);
            }
        });
        server.start();
        try {
            JniTools.appUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
            // The download runs on another thread, so this polls for the installer intent.
            Intent intent = awaitStarted();
            assertEquals("application/vnd.android.package-archive", intent.getType());
            assertEquals(apk.length, new File(intent.getData().getPath()).length());
            List<String> codes = script();
            // The last code is 100 once the whole body is written; more than two codes show that
            // intermediate progress was sent.
            assertEquals("javaTools.appUpdateCallback(100);", codes.get(codes.size() - 1));
            assertTrue(codes.size() > 2);

            // The server has no /missing.apk context, so it replies 404. The download fails,
            // nothing starts, and the first download's update.apk is deleted because both use the
            // same file.
            JniTools.appUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.apk");
            assertNull(awaitStarted());
            assertFalse(new File(intent.getData().getPath()).exists());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Polls every 20 ms for up to 3 seconds, idling the main looper so the installer posted by
     * runOnUiThread gets started; returns null on timeout.
     */
    private Intent awaitStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        Intent intent = null;
        while (intent == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return intent;
    }
}
