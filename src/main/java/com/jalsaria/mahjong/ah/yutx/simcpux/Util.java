/*
 * Encodes a bitmap as PNG bytes for sharing, optionally recycling it afterwards; the quality of
 * 100 has no effect because PNG is lossless.
 */
package com.jalsaria.mahjong.ah.yutx.simcpux;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具
 */
public class Util {

    /**
     * 图片转为PNG字节数组
     * @param bmp 图片
     * @param needRecycle 转完是否回收图片
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle){
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if(needRecycle){
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
