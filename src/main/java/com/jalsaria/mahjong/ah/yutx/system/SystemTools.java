/*
 * Screen and vibration helpers bound to one context; startScreenON casts it to Activity, so the
 * context must be an Activity, and vibrate buzzes once for 200 milliseconds.
 */
package com.jalsaria.mahjong.ah.yutx.system;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.WindowManager;

/**
 * 系统工具
 */
public class SystemTools {
    private Context context = null;

    public SystemTools(Context context){
        this.context = context;
    }

    /**
     * 保持屏幕常亮
     */
    public void startScreenON(){
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 震动
     */
    public void vibrate(){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }
}
