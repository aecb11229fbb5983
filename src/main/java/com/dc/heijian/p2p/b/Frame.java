/*
 * Plain mutable holder filled by the receiver and read by the decoder.
 */
package com.dc.heijian.p2p.b;

/**
 * One received audio or video frame with its header fields.
 */
public class Frame {
    public int mID;
    public int mCodec;
    public int mFlags;
    public int mCamIndex;
    public int mOnlineNum;
    public int mTimestamp;
    public int mSize;
    public byte[] mData;
}
