/*
 * Records one boolean flag per message type in a private SharedPreferences file. Nothing in this
 * code clears a flag; marking an already marked type leaves it true.
 */
package com.dc.heijian.m.main.push;

import android.content.Context;

import com.dc.heijian.m.main.kit.ContextForever;

/**
 * Unread marks of the message types (e.g. "MSG_ABNORMAL"), kept until the message list reads
 * them.
 */
public class PushMsgKit {
    static final String SP = "push_msg_new";

    /**
     * Marks that a new message of the type arrived.
     */
    public static void hasNewMsg(String type) {
        // The type string itself is the key, so an empty type stores a flag under the empty key.
        ContextForever.get().getSharedPreferences(SP, Context.MODE_PRIVATE)
                .edit().putBoolean(type, true).apply();
    }
}
