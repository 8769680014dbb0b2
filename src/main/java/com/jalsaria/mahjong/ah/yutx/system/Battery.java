/*
 * Tracks the battery percentage from ACTION_BATTERY_CHANGED broadcasts. The constructor registers
 * the receiver, and because that broadcast is sticky, the current level arrives right after
 * registering; getPercent returns 0 until then.
 */
package com.jalsaria.mahjong.ah.yutx.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * 电池电量
 */
public class Battery {
    private Context context = null;
    private int percent = 0;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Integer division rounds down: level 30 on scale 60 gives 3000 / 60 = 50.
            percent = level * 100 / scale;
        }
    };

    public Battery(Context context){
        this.context = context;
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * 得到电量百分比
     */
    public int getPercent(){
        return percent;
    }

    /**
     * 注销电量监听
     */
    public void unregisterReceiver(){
        context.unregisterReceiver(receiver);
    }
}
