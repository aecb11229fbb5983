/*
 * getContacts reads phone rows, merges them per contact id and sorts them by a pinyin key.
 * getCallLogs reads the call log newest first. contains matches a search against what getContacts
 * built, including that key. callPhone starts the dialer directly. Each read returns a new list;
 * the two public static lists are not filled here and hold whatever callers store.
 */
package com.dc.app.vt.phone.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.dc.app.vt.phone.bean.CallLogInfo;
import com.dc.app.vt.phone.bean.ContactsInfo;
import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the phone's contacts and call log, matches contacts against a search and places calls.
 * The two lists are the last results, kept so a reopened page shows them at once.
 */
public class ContactsManager {
    private static final String TAG = "ContactsManager";

    public static List<ContactsInfo> contactsInfos = new ArrayList<>();
    public static List<CallLogInfo> callLogInfos = new ArrayList<>();

    /**
     * One entry per contact with all its numbers, ordered by sortKey. Empty when the contacts
     * can't be read, for example without READ_CONTACTS.
     */
    public static List<ContactsInfo> getContacts(Context context) {
        // Keyed by contact id so that several phone rows of one contact merge into one entry.
        Map<Long, ContactsInfo> byId = new LinkedHashMap<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        // try-with-resources closes the cursor; a null cursor is allowed and ends the loop at
        // once.
        try (Cursor cursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(1);
                String number = cursor.getString(2);
                // Rows without a number are skipped, so a contact with no numbers never appears.
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // For example, contact 7 with rows for two different numbers becomes one entry
                // holding both; the same number seen twice is kept once.
                ContactsInfo info = byId.get(cursor.getLong(0));
                if (info == null) {
                    info = new ContactsInfo();
                    // The name and sortKey come from the first row seen for the contact.
                    info.personName = TextUtils.isEmpty(name) ? number : name;
                    info.sortKey = sortKeyOf(info.personName);
                    byId.put(cursor.getLong(0), info);
                }
                if (!info.numbers.contains(number)) {
                    info.numbers.add(number);
                }
            }
        } catch (Exception e) {
            // Without permission the query throws, for example a SecurityException. Whatever rows
            // were gathered before the exception are still returned.
            Log.e(TAG, "getContacts: " + e);
        }
        List<ContactsInfo> contacts = new ArrayList<>(byId.values());
        // String order puts "#" keys before "A". Collections.sort is stable, so equal keys keep
        // provider order.
        Collections.sort(contacts, new Comparator<ContactsInfo>() {
            @Override
            public int compare(ContactsInfo a, ContactsInfo b) {
                return a.sortKey.compareTo(b.sortKey);
            }
        });
        return contacts;
    }

    /**
     * Newest call first. Empty when the call log can't be read, for example without
     * READ_CALL_LOG.
     */
    public static List<CallLogInfo> getCallLogs(Context context) {
        List<CallLogInfo> calls = new ArrayList<>();
        String[] projection = {CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE,
                CallLog.Calls.DATE};
        // A new formatter per call, in the device's time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                projection, null, null, CallLog.Calls.DATE + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                CallLogInfo info = new CallLogInfo();
                info.callNumber = cursor.getString(0);
                info.personName = TextUtils.isEmpty(cursor.getString(1)) ? info.callNumber : cursor.getString(1);
                int type = cursor.getInt(2);
                // Call types other than missed and outgoing, such as rejected, are shown as
                // incoming.
                info.callType = type == CallLog.Calls.MISSED_TYPE ? CallLogInfo.CallType.missed
                        : type == CallLog.Calls.OUTGOING_TYPE ? CallLogInfo.CallType.outgoing
                        : CallLogInfo.CallType.incoming;
                // DATE holds milliseconds since the epoch.
                info.callTime = format.format(new Date(cursor.getLong(3)));
                calls.add(info);
            }
        } catch (Exception e) {
            Log.e(TAG, "getCallLogs: " + e);
        }
        return calls;
    }

    /**
     * Dials at once; the callers hold CALL_PHONE.
     */
    public static void callPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added there.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * True when the query, ignoring case, is in the name, its pinyin, the initials of its pinyin
     * or one of the numbers: "zs", "zhang" and "张" all find "张三".
     */
    public static boolean contains(ContactsInfo info, String query) {
        // An empty query matches every contact. For "张三", "zhang" is found in the sortKey
        // "ZHANGSAN", while "zs" matches neither name nor key and is found by the short pinyin
        // "ZS".
        String key = query.toUpperCase(Locale.US);
        if (info.personName.toUpperCase(Locale.US).contains(key) || info.sortKey.contains(key)) {
            return true;
        }
        try {
            // A pinyin failure only skips this check; the number check still runs.
            if (PinyinHelper.getShortPinyin(info.personName).toUpperCase(Locale.US).contains(key)) {
                return true;
            }
        } catch (PinyinException e) {
            Log.e(TAG, "contains: " + e);
        }
        for (String number : info.numbers) {
            // Numbers are matched against the raw query, not the upper-cased key, so "138" finds a
            // number containing it.
            if (number.contains(query)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name in upper-case pinyin without tones, so "张三" gives "ZHANGSAN". A name that does
     * not start with a letter gets "#" in front, which sorts it before A.
     */
    private static String sortKeyOf(String name) {
        String key;
        try {
            // An empty separator joins the syllables, so "张三" gives "ZHANGSAN" rather than "ZHANG
            // SAN".
            key = PinyinHelper.convertToPinyinString(name, "", PinyinFormat.WITHOUT_TONE).toUpperCase(Locale.US);
        } catch (PinyinException e) {
            key = name.toUpperCase(Locale.US);
        }
        // An empty name becomes "#". A name whose key starts with a digit, such as "1...", becomes
        // "#1...".
        char first = key.isEmpty() ? '#' : key.charAt(0);
        return first >= 'A' && first <= 'Z' ? key : "#" + key;
    }
}
