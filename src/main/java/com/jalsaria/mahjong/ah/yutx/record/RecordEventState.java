package com.jalsaria.mahjong.ah.yutx.record;

/**
 * 录音状态. The ordinal is what the script receives, so the order stays.
 */
public enum RecordEventState {
    START,  //开始录音
    STOP,   //录音完成
    CANCEL, //取消录音
    ERROR   //录音出错
}
