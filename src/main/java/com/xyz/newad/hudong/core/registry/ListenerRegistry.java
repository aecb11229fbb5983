/*
 * Maps slot ids to listener lists behind one eagerly built singleton, and both register and
 * dispatch lock it. register keeps a single listener per key and re-sorts the list. dispatch posts
 * one Runnable per listener to the main looper, so events arrive after dispatch returns, in the
 * list's order at that moment.
 */
package com.xyz.newad.hudong.core.registry;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ad.sort.AdSorterHolder;

import com.xyz.newad.hudong.util.AdListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The listeners of each slot, one per key in key order. Events are delivered on the main thread.
 */
public final class ListenerRegistry {
    private static final ListenerRegistry instance = new ListenerRegistry();
    private final Map<String, List<AdListener>> listeners = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private ListenerRegistry() {
    }

    /**
     * The context is ignored; every caller gets the same instance.
     */
    public static ListenerRegistry getInstance(Context context) {
        return instance;
    }

    public synchronized void register(String slotId, AdListener listener) {
        List<AdListener> list = listeners.get(slotId);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(slotId, list);
        }
        // Scanning backwards keeps the remaining indices valid while removing. A listener with an
        // equal key is replaced, never duplicated.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getKey().equals(listener.getKey())) {
                list.remove(i);
            }
        }
        list.add(listener);
        AdSorterHolder.getInstance().sort(list);
    }

    public synchronized void dispatch(final String slotId, final String event) {
        List<AdListener> list = listeners.get(slotId);
        if (list == null) {
            return;
        }
        // The copy fixes the set of recipients at dispatch time. Each Runnable holds its own
        // listener, so later register calls can't change who receives this event.
        for (final AdListener l : new ArrayList<>(list)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onEvent(slotId, event);
                }
            });
        }
    }
}
