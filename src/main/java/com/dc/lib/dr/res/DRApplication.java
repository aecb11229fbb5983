/*
 * Keeps the current recorder code and four of its attributes (IC chip, solution, manufacturer,
 * identification code) in static fields. The two-argument code setter looks up a JSON record
 * stored under the code in the "Tachograph" preferences. It copies that record's fields into the
 * caches, writes all five values to a separate preferences file with commit, and only then sets
 * cachedCode. Each getter fills its cache from that separate file on first use once app is set.
 * Each getter returns "" rather than null.
 */
package com.dc.lib.dr.res;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.dc.heijian.m.main.lib.common.network.NetworkMgr;
import com.google.gson.GsonBuilder;

public class DRApplication {

	public static boolean isDrExiting;

	public static class Tachograph {
		public String code;
		public String icChip = "";
		public String solution = "";
		public String manufacturer = "";
		public String identificationCode = "";

		private Tachograph() {
		}
	}

	/**
	 * Returns a fresh Tachograph when nothing is stored under the code or Gson yields null. Its
	 * four attribute fields are then "" and code stays null, so callers never get null.
	 */
	private static Tachograph loadTachograph(Context context, String code) {
		SharedPreferences sp = context.getSharedPreferences("Tachograph", Context.MODE_PRIVATE);
		String json = sp.getString(code, "");
		Tachograph result = null;
		if (!TextUtils.isEmpty(json)) {
			result = new GsonBuilder().serializeNulls().create().fromJson(json, Tachograph.class);
		}
		return null == result ? new Tachograph() : result;
	}

	private static final String PREFS_NAME = "com.dc.lib.dr.res.DRApplication";

	public static Application app;
	private static String cachedCode;
	private static String cachedIcChip;
	private static String cachedSolution;
	private static String cachedManufacturer;
	private static String cachedIdentificationCode;

	public static synchronized String code() {
		// While app is still null the cache stays null and "" is returned, so a later call after
		// the setter runs can still load the stored value.
		if (null == cachedCode) {
			if (null != app) {
				SharedPreferences sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				// The default here is null, not "", so a missing code leaves the cache empty and
				// the file is read again on the next call.
				cachedCode = sp.getString("code", null);
			}
		}

		return null == cachedCode ? "" : cachedCode;
	}

	public static synchronized String icChip() {
		if (null == cachedIcChip) {
			if (null != app) {
				SharedPreferences sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				cachedIcChip = sp.getString("icChip", "");
			}
		}

		return null == cachedIcChip ? "" : cachedIcChip;
	}

	public static synchronized String identificationCode() {
		if (null == cachedIdentificationCode) {
			if (null != app) {
				SharedPreferences sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				cachedIdentificationCode = sp.getString("identificationCode", "");
			}
		}

		return null == cachedIdentificationCode ? "" : cachedIdentificationCode;
	}

	public static synchronized String manufacturer() {
		if (null == cachedManufacturer) {
			if (null != app) {
				SharedPreferences sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				cachedManufacturer = sp.getString("manufacturer", "");
			}
		}

		return null == cachedManufacturer ? "" : cachedManufacturer;
	}

	public static synchronized String solution() {
		if (null == cachedSolution) {
			if (null != app) {
				SharedPreferences sp = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				cachedSolution = sp.getString("solution", "");
			}
		}

		return null == cachedSolution ? "" : cachedSolution;
	}

	@SuppressLint("ApplySharedPref")
	public static synchronized void code(String code, Application application) {
		Log.d("DRApplication", "code:" + code);
		app = application;
		NetworkMgr.check(application);
		// When the code has no stored record, all four cached attributes become "" and that empty
		// set is persisted, replacing the previous device's values.
		Tachograph tachograph = loadTachograph(application, code);
		cachedIcChip = tachograph.icChip;
		cachedSolution = tachograph.solution;
		cachedManufacturer = tachograph.manufacturer;
		cachedIdentificationCode = tachograph.identificationCode;
		SharedPreferences sp = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the values are on disk before the method returns and
		// before cachedCode is updated.
		sp.edit()
						.putString("code", code)
						.putString("icChip", cachedIcChip)
						.putString("solution", cachedSolution)
						.putString("manufacturer", cachedManufacturer)
						.putString("identificationCode", cachedIdentificationCode)
						.commit();
		cachedCode = code;
	}
}
