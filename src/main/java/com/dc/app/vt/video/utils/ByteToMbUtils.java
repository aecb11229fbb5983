/*
 * Converts a byte count to a megabyte string with two decimals and an "M" suffix.
 */
package com.dc.app.vt.video.utils;

import java.math.BigDecimal;
import java.util.Locale;

public class ByteToMbUtils {
	
	public static String getMb(long bt) {
		BigDecimal bd = new BigDecimal(bt);
		BigDecimal d1 = new BigDecimal(1024);
		BigDecimal d2 = new BigDecimal(1024);
		
		// Rounding happens at each step, so 1572864 bytes gives 1536.00 KB, then "1.50M".
		BigDecimal d = bd.divide(d1, 2, BigDecimal.ROUND_HALF_UP);//计算kb
		d = d.divide(d2, 2, BigDecimal.ROUND_HALF_UP);//计算mb
		return String.format(Locale.getDefault(), "%s%s", d.toString(),"M");
	}
	
}
