/*
 * Holds the WeChat app ID and a static flag recording whether the latest WeChat request was login
 * (true) or share (false).
 */
package com.jalsaria.mahjong.ah.yutx;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";//微信APPID

    private static boolean reqWXType = false;//false: 微信分享，true：微信登录
    public static boolean isReqWXType() {
        return reqWXType;
    }
    public static void setReqWXType(boolean reqWXType) {
        Constants.reqWXType = reqWXType;
    }

}
