/*
 * Hosts the Cocos2d-x game view and exposes device, voice-recording, WeChat and app-update
 * services that JniTools forwards from the script side. initData links JniTools to this activity,
 * registers the WeChat API and builds the system, battery, network and recording helpers. The
 * public methods use those fields, so they only work once onCreate has run. Results go back to the
 * script through JniTools: recording events through recordEvent and download progress through
 * update. The music-stream volume in currVolume is shared state: closeMusic saves it and mutes,
 * and openMusic restores the saved value around voice recording.
 */
package com.jalsaria.mahjong.ah.yutx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.jalsaria.mahjong.ah.yutx.jni.JniTools;
import com.jalsaria.mahjong.ah.yutx.record.Record;
import com.jalsaria.mahjong.ah.yutx.record.RecordEventState;
import com.jalsaria.mahjong.ah.yutx.record.RecordListener;
import com.jalsaria.mahjong.ah.yutx.simcpux.Util;
import com.jalsaria.mahjong.ah.yutx.system.Battery;
import com.jalsaria.mahjong.ah.yutx.system.GameNetWork;
import com.jalsaria.mahjong.ah.yutx.system.SystemTools;
import com.jalsaria.mahjong.ah.yutx.util.DownloadAPP;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity implements RecordListener {

    public static Activity activity = null;

    private IWXAPI api = null;
    private String TAG = "jalsaria_tag";
    private Context context = null;
    private SystemTools systemTools = null;
    private Battery battery = null;
    private GameNetWork gameNetWork = null;
    private Record record = null;
    private AudioManager audioManager = null;
    private int currVolume = 0;

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red, green, blue, alpha, depth and stencil sizes: RGB565 colour, no alpha,
        // a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every helper field starts null and is only assigned in initData, so the public methods
        // depend on this call.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // battery was created in initData, and its receiver is unregistered here when the activity
        // goes away.
        battery.unregisterReceiver();
    }

    private void initData(){
        context = this;

        // Runs first so the static JniTools methods can reach this activity through its stored
        // reference.
        JniTools.init(this);

        String appID = Constants.APP_ID;//微信APPID
        api = WXAPIFactory.createWXAPI(this, appID, true);
        api.registerApp(Constants.APP_ID);

        systemTools = new SystemTools(this);
        battery = new Battery(this);
        gameNetWork = new GameNetWork(this);
        systemTools.startScreenON();

        record = new Record(this);
        // Without this listener, record events never reach recordEvent, and the script is never
        // told about them.
        record.addRecordListener(this);//需要这个监听

        // 静音需要得到音频支持
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Seeds the saved volume so openMusic has a value to restore even if closeMusic has not
        // run yet.
        currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 显示Toast
     */
    public void showMsg(final String msg){
        // Toast must be shown on the UI thread, and callers such as JniTools.showMsg may run on
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "js: " + msg);
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 震动
     */
    public void vibrate(){
        systemTools.vibrate();
    }

    /**
     * 得到电池电量
     * @return
     */
    public int getBatteryPercent(){
        return battery.getPercent();
    }

    /**
     * 得到WIFI信号
     * @return
     */
    public int getWiFiRSSI(){
        return gameNetWork.getWiFiRSSI();
    }

    /**
     * 得到网络类型
     * @return
     */
    public int getNetWorkType(){
        return gameNetWork.getNetWorkType();
    }

    /**
     * 语音
     */
    public void voice(int state){
        Log.e(TAG, "点击： " + state);
        // Codes: 1 starts recording and mutes music only when record.start() returns true; 2
        // restores volume and then stops; 3 restores volume and then cancels; any other value does
        // nothing.
        switch (state){
            case 1:
                if(record.start() == true){
                    closeMusic();
                }
                break;
            case 2:
                // Restores currVolume, which holds either the volume saved by the last closeMusic
                // or the value read in initData.
                openMusic();
                record.stop();
                break;
            case 3:
                openMusic();
                record.cancel();
                break;
        }
    }

    /**
     * 录音回调
     * @param recordEventState
     * @param path
     */
    @Override
    public void recordEvent(RecordEventState recordEventState, String path) {
        // The enum's ordinal is sent as the state code, so reordering the RecordEventState
        // constants changes the numbers the script receives.
        JniTools.voiceState(recordEventState.ordinal(), path);
    }

    /**
     *  打开音乐
     */
    private void openMusic(){
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currVolume,AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * 关闭音乐
     */
    private void closeMusic(){
        // The current volume is saved before muting so openMusic can put it back; muting twice in
        // a row would save 0.
        currVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * 得到设备类型
     * @return
     */
    public String deviceType(){
        return Build.MODEL;
    }

    /**
     * 支付
     */
    public void payWX(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign){
        // When WeChat is missing, a toast is shown and no request is sent.
        Boolean isAppExist = isWXApp(true);
        if (isAppExist == false){
            return;
        }
        // Every field is copied from the caller unchanged; this method adds no checking or signing
        // of its own.
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId= prepayId;
        request.packageValue = packageValue;
        request.nonceStr = nonceStr;
        request.timeStamp = timeStamp;
        request.sign = sign;
        api.sendReq(request);
    }

    /**
     * 支付 && 微信是否存在
     * @return
     */
    public Boolean isSDKExistence(){
        // Passes false, so the answer comes back without a toast.
        return isWXApp(false);
    }

    /**
     * 当前手机是否安装微信
     * @param isShow 是否弹出提示框
     * @return
     */
    private Boolean isWXApp(Boolean isShow){
        if(api.isWXAppInstalled()){
            return true;
        }else{
            if(isShow){
                showMsg("未安装微信，请先安装微信");
            }
            return false;
        }
    }

    /**
     * 微信登录
     */
    public void loginWX(){
        Boolean isAppExist = isWXApp(true);
        if (isAppExist == false){
            return;
        }

        // Marks the pending request as a login, so whoever reads Constants.isReqWXType can tell it
        // from a share.
        Constants.setReqWXType(true);
        final SendAuth.Req req = new SendAuth.Req();
        // The state string is returned by WeChat in the auth response, so the reply can be matched
        // to this request.
        req.scope = "snsapi_userinfo";
        req.state = "jalsaria_ahmj_game";
        api.sendReq(req);
        Log.e(TAG, "开始请求授权");
    }

    /**
     * 微信分享
     * @param type 0： 分享到对话，1：分享到朋友圈
     * @param shareType 0：分享图片(分享地址填图片)，1：分享网页（分享地址填网页地址），2：分享文字(分享地址随便填)
     * @param url 分享网页地址
     * @param title 标题
     * @param desc 说明
     * @param imgPath 分享图片文件
     */
    public void shareWX(int type, int shareType, String url, String title, String desc, String imgPath){
        Boolean isAppExist = isWXApp(true);
        if (isAppExist == false){
            return;
        }

        // Marks the request as a share before sending, the opposite of loginWX.
        Constants.setReqWXType(false);
        if(0 == shareType){//分享图片
            this.shareImgWX(type, imgPath);
        }else if(1 == shareType){//分享网页
            //初始化一个WXWebpageObject，填写url
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            //用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = desc;
            // The app icon is decoded, scaled to a 100x100 thumbnail and the full-size copy
            // recycled, because only the thumbnail bytes go into the message.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 100, 100, true);
            thumb.recycle();
            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            //表示发送给朋友圈  WXSceneTimeline； 发送给好友 WXSceneSession
            if(type == 0){
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }else{
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            api.sendReq(req);
        }else if(2 == shareType){//分享文字
            // title is passed, but shareTextWX sends only desc.
            this.shareTextWX(type, title, desc);
        }
    }

    /**
     * 微信分享图片
     * @param type 0： 分享到对话，1：分享到朋友圈
     * @param imgPath 图片路径
     */
    private void shareImgWX(int type, String imgPath){
        //初始化WXImageObject和WXMediaMessage对象
        Bitmap bmp = BitmapFactory.decodeFile(imgPath);
        if(bmp == null){//图片不存在或无法解码，不分享
            return;
        }
        WXImageObject imgObj = new WXImageObject(bmp);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置缩略图
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 80, true);
        bmp.recycle();
        msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Builds an id such as "img12345", the type tag followed by the current milliseconds.
        req.transaction = AppActivity.this.buildTransaction("img");
        req.message = msg;
        // 发送给朋友圈  WXSceneTimeline； 发送给好友 WXSceneSession
        if(type == 0){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
        Log.e(TAG, "开始分享图片：" + imgPath);
    }

    /**
     * 微信分享文本
     * @param type 0： 分享到对话，1：分享到朋友圈
     * @param desc 文本内容
     */
    private void shareTextWX(int type, String title, String desc){
        //初始化一个WXTextObject对象
        WXTextObject textObject = new WXTextObject();
        // desc serves as both the shared text and the description; the title argument goes unused.
        textObject.text = desc;
        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = desc;
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = AppActivity.this.buildTransaction("text"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        //表示发送给朋友圈  WXSceneTimeline； 发送给好友 WXSceneSession
        if(type == 0){
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }else{
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }

    /**
     * 微信分享记录的
     * @param type
     * @return
     */
    private String buildTransaction(final String type) {
        // With type "text" at 12345 ms the result is "text12345"; two calls in the same
        // millisecond with the same type get the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 打开外部连接
     */
    public void openUrl(final String url){
        // Posted to the UI thread so the activity is started from there, not from the caller's
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
    }

    /**
     * APP升级
     */
    public void appUpdate(final String url){
        // Captured so the Runnable can pass the activity to DownloadAPP.
        final AppActivity appActivity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownloadAPP dApp = new DownloadAPP(appActivity);
                dApp.start(url);
            }
        });
    }

    /**
     * APP升级回调
     */
    public void update(int percent){
        // Forwards download progress to the script as javaTools.appUpdateCallback(percent).
        JniTools.update(percent);
    }

    /**
     * 得到APP版本号
     * @return
     */
    public String getVersion(){
        // Stays "-1" if the package lookup throws.
        String code = "-1";
        try{
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            code = packageInfo.versionName;
        }catch (Exception e){
            e.printStackTrace();
        }
        return code;
    }
}
