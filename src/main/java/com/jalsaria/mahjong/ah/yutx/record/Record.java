/*
 * Records microphone audio as narrowband AMR into a temp file in the app cache and reports each
 * change to the registered listeners. The recorder field is the running flag: start only works
 * while it is null, stop and cancel only act while it is set, and both clear it through release.
 * START and STOP pass the file path; CANCEL and ERROR pass null.
 */
package com.jalsaria.mahjong.ah.yutx.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音
 */
public class Record {
    private String TAG = "jalsaria_tag";
    private Context context = null;
    private MediaRecorder recorder = null;
    private File file = null;
    private List<RecordListener> listeners = new ArrayList<RecordListener>();

    public Record(Context context){
        this.context = context;
    }

    /**
     * 添加录音监听
     */
    public void addRecordListener(RecordListener listener){
        listeners.add(listener);
    }

    /**
     * 开始录音
     * @return true when recording began; false when one already runs or the recorder failed
     */
    public boolean start(){
        // Already recording: returns false with no event, and the current file is kept.
        if(recorder != null){
            return false;
        }
        // Cleared first so that if createTempFile throws, the catch below does not delete the
        // previous recording's file.
        file = null;
        try{
            file = File.createTempFile("voice", ".amr", context.getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        }catch (Exception e){
            Log.e(TAG, "录音失败", e);
            if(recorder != null){
                release();
            }
            if(file != null){
                file.delete();
            }
            notify(RecordEventState.ERROR, null);
            return false;
        }
        notify(RecordEventState.START, file.getAbsolutePath());
        return true;
    }

    /**
     * 结束录音
     */
    public void stop(){
        if(recorder == null){
            return;
        }
        release();
        notify(RecordEventState.STOP, file.getAbsolutePath());
    }

    /**
     * 取消录音, the file is deleted
     */
    public void cancel(){
        if(recorder == null){
            return;
        }
        release();
        file.delete();
        notify(RecordEventState.CANCEL, null);
    }

    /**
     * A stop that throws, as MediaRecorder does when no audio was captured yet, is only logged, so
     * the recorder is still released and the field cleared.
     */
    private void release(){
        try{
            recorder.stop();
        }catch (RuntimeException e){
            Log.e(TAG, "录音结束失败", e);
        }
        recorder.release();
        recorder = null;
    }

    private void notify(RecordEventState state, String path){
        for(RecordListener listener : listeners){
            listener.recordEvent(state, path);
        }
    }
}
