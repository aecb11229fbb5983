/*
 * Splits an extension string into numbers at fixed positions. Each field takes one digit at a set
 * index, except p3_4, which takes the two characters at indexes 2 and 3. Any field the string
 * cannot supply stays at -1.
 */
package com.dc.app.dr.novatek_bszy_dcdz_ruishenkeji.device.beans;

import android.text.TextUtils;

public class Exts {

    public int p1 = -1;
    public int p2 = -1;
    public int p3_4 = -1;
    public int p5 = -1;
    public int p6 = -1;
    public int p7 = -1;
    public int p8 = -1;
    public int p9 = -1;
    public int p10 = -1;
    public int p11 = -1;
    public int p12 = -1;
    public int p13 = -1;
    public int p14 = -1;
    public int p15 = -1;
    public int p16 = -1;
    public int p17 = -1;
    public int p18 = -1;
    public int p19 = -1;
    public int p20 = -1;
    public int p21 = -1;
    public int p22 = -1;
    public int p23 = -1;
    public int p24 = -1;


    private int parseDigit(String str, int pos) {
        return parseDigits(str, pos, pos + 1);
    }

    /**
     * Returns the integer in [begin, end), or -1 when the string is shorter than end or the slice
     * does not parse. Example: "12" with begin 2 and end 4 gives -1, because the length 2 is under
     * 4.
     */
    private int parseDigits(String str, int begin, int end) {
        if (str.length() < end) return -1;
        try {
            String sub = str.substring(begin, end);
            return Integer.parseInt(sub);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    // 每个字段对应扩展字符串中固定位置的数字, 缺失时为 -1
    private void parseFields(String data) {
        // Null or empty input leaves every field at -1.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        p1 = parseDigit(data, 0);
        p2 = parseDigit(data, 1);


        // Example: for "1203..." p1 is 1, p2 is 2, and p3_4 parses "03" as 3.
        p3_4 = parseDigits(data, 2, 4);

        p5 = parseDigit(data, 4);
        p6 = parseDigit(data, 5);

        p7 = parseDigit(data, 6);
        p8 = parseDigit(data, 7);
        p9 = parseDigit(data, 8);
        p10 = parseDigit(data, 9);

        p11 = parseDigit(data, 10);
        p12 = parseDigit(data, 11);

        p13 = parseDigit(data, 12);
        p14 = parseDigit(data, 13);
        p15 = parseDigit(data, 14);
        p16 = parseDigit(data, 15);
        p17 = parseDigit(data, 16);
        p18 = parseDigit(data, 17);

        p19 = parseDigit(data, 18);
        p20 = parseDigit(data, 19);
        p21 = parseDigit(data, 20);
        p22 = parseDigit(data, 21);
        p23 = parseDigit(data, 22);
        p24 = parseDigit(data, 23);
    }


    public Exts() {}


    /**
     * Any exception is dropped, so fields set before it keep their values and the rest stay -1.
     */
    public Exts(String extend) {
        try {
            parseFields(extend);
        } catch (Exception e) {
        }
    }
}
