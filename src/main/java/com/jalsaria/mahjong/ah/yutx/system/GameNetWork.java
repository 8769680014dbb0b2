/*
 * Reads network details on demand from the system services and caches nothing: the Wi-Fi signal
 * strength in dBm, such as -61, and the active connection's ConnectivityManager type.
 */
package com.jalsaria.mahjong.ah.yutx.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络信息
 */
public class GameNetWork {
    private Context context = null;

    public GameNetWork(Context context){
        this.context = context;
    }

    /**
     * 得到WIFI信号强度
     */
    public int getWiFiRSSI(){
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getRssi();
    }

    /**
     * 得到网络类型, -1 when no network is connected
     */
    public int getNetWorkType(){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives -1.
        if(info == null || !info.isConnected()){
            return -1;
        }
        return info.getType();
    }
}
