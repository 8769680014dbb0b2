/*
 * Downloads an APK over HTTP on a new thread into update.apk under the app's external files
 * directory. Whole-number progress goes to appActivity.update from that thread, and on success the
 * file is handed to the package installer on the UI thread. Any failure, including a non-200
 * reply, is logged, the file is deleted and no installer starts. Every call uses the same file
 * name, so a later download overwrites the earlier one or, on failure, deletes it.
 */
package com.jalsaria.mahjong.ah.yutx.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.jalsaria.mahjong.ah.yutx.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载APP并安装
 */
public class DownloadAPP {
    private String TAG = "jalsaria_tag";
    private AppActivity appActivity = null;

    public DownloadAPP(AppActivity appActivity){
        this.appActivity = appActivity;
    }

    /**
     * 开始下载, off the UI thread; progress goes to appActivity.update, then the installer starts
     */
    public void start(final String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(appActivity.getExternalFilesDir(null), "update.apk");
                try{
                    download(url, file);
                }catch (Exception e){
                    Log.e(TAG, "下载失败：" + url, e);
                    file.delete();
                    return;
                }
                install(file);
            }
        }).start();
    }

    private void download(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try{
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            try{
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = -1;
                int n;
                while((n = input.read(buffer)) != -1){
                    output.write(buffer, 0, n);
                    done += n;
                    // Only changed values are reported: with 100000 bytes, a first read of 8192
                    // gives 819200 / 100000 = 8. When the length is unknown (-1), every value is
                    // 0, so update(0) is sent once.
                    int now = total > 0 ? (int) (done * 100 / total) : 0;
                    if(now != percent){
                        percent = now;
                        appActivity.update(percent);
                    }
                }
            }finally{
                // Closed in finally so a failed read still releases the file and the stream before
                // the connection is dropped.
                output.close();
                input.close();
            }
        }finally{
            connection.disconnect();
        }
    }

    private void install(final File file){
        appActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appActivity.startActivity(intent);
            }
        });
    }
}
