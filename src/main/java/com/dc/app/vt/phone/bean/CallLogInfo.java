/*
 * A plain holder filled by ContactsManager.getCallLogs. callTime is already-formatted "MM-dd
 * HH:mm" text, not a timestamp.
 */
package com.dc.app.vt.phone.bean;

/**
 * One entry of the phone's call log, as the recent calls list shows it.
 */
public class CallLogInfo {
    public enum CallType {
        incoming, outgoing, missed
    }

    /**
     * The cached contact name, or the number when the call log has no name for it.
     */
    public String personName;
    public String callNumber;
    public String callTime;
    public CallType callType;
}
