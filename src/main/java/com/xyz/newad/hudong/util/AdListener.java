/*
 * Receives a slot's events as plain strings, together with the slot id; getKey identifies the
 * listener within its slot.
 */
package com.xyz.newad.hudong.util;

/**
 * A listener registered for a slot (AdRequester.registerListener). It hears the slot's events:
 * "request_start", "request_success", "request_failed", "show", "click", "close", "dismiss",
 * "visible", "invisible" and "freq_capped". Listeners of a slot are kept in the order of their
 * keys, one per key.
 */
public interface AdListener {
    String getKey();

    void onEvent(String slotId, String event);
}
