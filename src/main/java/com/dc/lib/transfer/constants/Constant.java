/*
 * Holds the broadcast actions ReceiveThread sends, the Bundle keys that ReceiveThread and the
 * receivers share, and the directory where received files are saved.
 */
package com.dc.lib.transfer.constants;

import android.os.Environment;

public class Constant {

    public static final String RECEIVE_MESSAGE_ACTION = "com.dc.heijian.transfer.RECEIVE_MESSAGE_ACTION";
    public static final String RECEIVE_MESSAGE_RESPONSE_ACTION = "com.dc.heijian.transfer.RECEIVE_MESSAGE_RESPONSE_ACTION";
    //字段标签
    public static final String TYPE = "type";
    public static final String KEY = "key";
    public static final String MESSAGE = "message";
    public static final String HEAD = "head";
    public static final String FILEPATH = "file_path";
    /**
     * Evaluated once at class load; ReceiveThread appends only a bare file name to it, so it must
     * end with a slash.
     */
    public static final String SAVE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/carnet/vt/logs/";

}
