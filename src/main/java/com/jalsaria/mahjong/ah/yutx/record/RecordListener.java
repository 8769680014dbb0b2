package com.jalsaria.mahjong.ah.yutx.record;

/**
 * 录音事件监听
 */
public interface RecordListener {

    /**
     * 录音状态变化
     * @param state 状态
     * @param path 录音文件地址
     */
    void recordEvent(RecordEventState state, String path);
}
