/*
 * Reads a speed-dial slot's contact name and number from CallSetManager by slot order and passes
 * them to a listener. Calls are placed through ContactsManager.
 */
package com.dc.app.vt.plugin.presenter;

import android.content.Context;

import com.dc.app.vt.phone.bean.CallSetInfo;
import com.dc.app.vt.phone.manager.CallSetManager;
import com.dc.app.vt.phone.manager.ContactsManager;

/**
 * The home page's quick-dial slots, which are the phone page's speed-dial slots.
 */
public class PhoneManager {

    public interface QuickPhoneGetListener {
        void onGet(String name, String phone);
    }

    /**
     * Answers at once, before returning; an empty slot gives null for both.
     */
    public void getCallSet(int order, QuickPhoneGetListener listener) {
        // order is passed on unchanged, so the slot numbering is the one CallSetManager uses.
        CallSetInfo info = CallSetManager.getCallSet(order);
        listener.onGet(info.personName, info.number);
    }

    public static void callPhone(Context context, String number) {
        ContactsManager.callPhone(context, number);
    }
}
