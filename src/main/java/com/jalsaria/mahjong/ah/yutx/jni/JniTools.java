/*
 * Static bridge between the Cocos2d-x JavaScript side and AppActivity. Query and action methods
 * delegate to the stored activity, and callbacks build a javaTools.* call string that is run on
 * the GL thread. init must run before almost any other method, since they dereference the static
 * activity. The voice path and login message are cached in static fields; the script is notified
 * with a state code only, then pulls the data through getVoicePath or getMsgData.
 */
package com.jalsaria.mahjong.ah.yutx.jni;

import android.app.Activity;
import android.util.Log;

import com.jalsaria.mahjong.ah.yutx.AppActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Jni工具类
 */
public class JniTools {
    private static AppActivity activity = null;
    private static String voicePath = null;//录音文件地址

    private static  String msgData = "";

    private static int goodsId = 0;

    /**
     * 初始化
     */
    public static void init(Activity activi){
        activity = (AppActivity) activi;
    }

    /**
     * 给JS发消息回调
     * @param jscode
     */
    public static void evalString(final String jscode){
        // Cocos2dxJavascriptJavaBridge.evalString has to run on the engine's GL thread, so the
        // script call is queued there.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(jscode);
            }
        });
    }

    public static void voiceState(int state, String path){
        voicePath = path;
        // Only the state goes into the script call, for example state 2 gives
        // "javaTools.voiceState(2);"; the path is read later through getVoicePath.
        String jsCode = "javaTools.voiceState(" + state + ");";
        evalString(jsCode);
    }

    public static void loginResult(int state, String msg){
        // The message is kept so the script can fetch it with getMsgData after loginResult fires.
        msgData = msg;
        Log.v("jalsaria_tag", "msg 数据" + state);
        String jsCode = "javaTools.loginResult(" + state + ");";
        evalString(jsCode);
    }

    public static void payResult(int state){
        // goodsId comes first, so goodsId 0 and state 1 produce "javaTools.payResult(0,1);".
        String jsCode = "javaTools.payResult("+goodsId+"," + state + ");";
        evalString(jsCode);
    }

    public static void update(int state){
        String jsCode = "javaTools.appUpdateCallback("+state+");";
        evalString(jsCode);
    }

    public static void showMsg(String msg){
        activity.showMsg(msg);
    }

    public static void logOut(){
        // Clears the cached login message so that getMsgData then returns an empty string.
        msgData = "";
    }

    //获取登录返回状态
    public static String getMsgData(){
        Log.v("jalsaria_tag", "msg 数据" + msgData);
        return msgData;
    }

    public static void vibrate(){
        activity.vibrate();
    }

    public static int getBattery(){
        return activity.getBatteryPercent();
    }

    public static int getWiFiRSSI(){
        return activity.getWiFiRSSI();
    }

    public static int getNetWorkType(){
        return activity.getNetWorkType();
    }

    public static void voice(int state){
        activity.voice(state);
    }

    public static String getVoicePath(){
        return voicePath;
    }

    public static String deviceType(){
        return activity.deviceType();
    }

    public static int isSDKExistence(){
        // Inverted code for the script: 0 when WeChat is installed, 1 when it is not.
        return activity.isSDKExistence()?0:1;
    }

    public static void loginWX(){
        activity.loginWX();
    }

    public static void shareWX(int type, int shareType, String url, String title, String desc, String imgPath){
        activity.shareWX(type, shareType, url, title, desc, imgPath);
    }

    public static void payWX(String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign){
        activity.payWX(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
    }

    public static void openUrl(String url){
        activity.openUrl(url);
    }

    public static void appUpdate(String url){
        activity.appUpdate(url);
    }

    public static String getVersion(){
        Log.v("jalsaria_tag", "版本：" + activity.getVersion());
        return activity.getVersion();
    }

}
