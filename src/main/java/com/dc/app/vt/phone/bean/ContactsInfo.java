/*
 * Filled by ContactsManager.getContacts. numbers holds each distinct number once, in the order the
 * provider returned them.
 */
package com.dc.app.vt.phone.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact with all its numbers. sortKey is the name in upper-case pinyin, or starts with "#"
 * when the name does not start with a letter; its first character is the index letter.
 */
public class ContactsInfo {
    public String personName;
    public String sortKey;
    public List<String> numbers = new ArrayList<>();
}
