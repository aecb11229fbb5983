/*
 * Vehicle brand entity; fill() turns the name into an uppercase initials key, and compareTo sorts
 * brands by that key.
 */
package com.dc.app.main.login.net.entity;

import androidx.annotation.NonNull;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinHelper;

public class Brand implements Comparable<Brand> {
    public long     id;
    public String   name;
    public String   imageUrl;
    public String   pinyin;     // 短拼音，每个汉字拼音的首字母

    /**
     * Call before sorting; if the pinyin conversion throws, the key becomes "#" so the brand still
     * gets a sort key.
     */
    public void fill() {
        try {
            pinyin = PinyinHelper.getShortPinyin (name).toUpperCase();
        } catch (PinyinException e) {
            e.printStackTrace();
            pinyin = "#";
        }
    }

    @Override
    public int compareTo(@NonNull Brand o) {
        // A brand without a key compares equal to any other brand.
        if (pinyin != null && o.pinyin != null)
            return pinyin.compareTo(o.pinyin);
        else
            return 0;
    }
}
