/*
 * Checks login form fields against regular expressions, compiling each pattern on every call and
 * requiring the whole string to match. It also wraps image URLs for Glide with a fixed Referer
 * header.
 */
package com.dc.app.main.login.utils;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	/**
	 * A 1 followed by exactly ten digits: "13812345678" matches, a 10- or 12-digit string does
	 * not.
	 */
	private static String mobile = "^1\\d{10}$";
	/**
	 * 6 to 16 ASCII letters or digits; "abc12" fails on length, "abc_123" on the underscore.
	 */
	private static String password = "^[a-zA-Z0-9]{6,16}+$";
	/**
	 * 4 to 30 characters from CJK ideographs, letters, digits, underscore and hyphen.
	 */
	private static String nick_name = "^[\\u4e00-\\u9fa5_a-zA-Z0-9\\-]{4,30}+$";
	/**
	 * At least one nonzero digit with only digits around it: "0010" matches, "000" and "" do not.
	 */
	private static String number = "[0-9]*[1-9][0-9]*$";

	public static GlideUrl buildGlideUrl(String url) {
		// Null or empty URLs give null instead of a GlideUrl.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return new GlideUrl(url, new LazyHeaders.Builder().addHeader("Referer","*.carnet.example").build());
	}

	/**
	 * 校验手机号码
	 */
	public static boolean isMobileNumber(String mobiles) {
		Pattern p = Pattern.compile(mobile);
		// Pattern.matcher throws on null input, so callers must pass a non-null string; this holds
		// for every validator here.
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * 校验密码
	 */
	public static boolean isPassword(String _password) {
		Pattern p = Pattern.compile(password);
		Matcher m = p.matcher(_password);
		return m.matches();
	}

	/**
	 * 校验昵称
	 */
	public static boolean isNickName(String _nick_name) {
		Pattern p = Pattern.compile(nick_name);
		Matcher m = p.matcher(_nick_name);
		return m.matches();
	}

	 /** 
     * 判断字符串是否是正整数   
     */   
	public static boolean isNumber(String _number) {
		Pattern p = Pattern.compile(number);
		Matcher m = p.matcher(_number);
		return m.matches();
	}
}
