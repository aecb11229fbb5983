package com.dc.app.vt.phone.manager;

import android.database.ContentObserver;
import android.os.Handler;

import com.dc.app.vt.phone.ContactsFragment;

/**
 * Tells the contacts list to reload when the phone's contacts change.
 */
public class ContactsObserver extends ContentObserver {
    private final Handler handler;

    public ContactsObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.sendEmptyMessage(ContactsFragment.MSG_UPDATE_CONTACTS);
    }
}
