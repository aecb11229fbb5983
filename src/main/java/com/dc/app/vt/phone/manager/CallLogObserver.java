/*
 * The same handler delivers onChange and receives an empty MSG_UPDATE_CALL_LOG message. selfChange
 * is ignored, and every notification queues one more message.
 */
package com.dc.app.vt.phone.manager;

import android.database.ContentObserver;
import android.os.Handler;

import com.dc.app.vt.phone.RecentCallFragment;

/**
 * Tells the recent calls list to reload when the phone's call log changes.
 */
public class CallLogObserver extends ContentObserver {
    private final Handler handler;

    public CallLogObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.sendEmptyMessage(RecentCallFragment.MSG_UPDATE_CALL_LOG);
    }
}
