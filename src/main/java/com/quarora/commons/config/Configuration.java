/*
 * Provides a static, process-wide key-value store backed by one SharedPreferences file, plus an
 * LruCache holding the text form of values written through the put methods. init must run before
 * anything else, since both static fields stay null until it does. Typed getters check the cache
 * first and fall back to preferences when the cached text is missing or empty. Putters commit to
 * preferences and then refresh the cache. Search history is kept as a JSON array string that is
 * read and written straight to preferences, bypassing the cache. Every method is static
 * synchronized, so all access to the shared fields takes the class lock.
 */
package com.quarora.commons.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LruCache;

import com.quarora.commons.ioc.Injector;

import java.util.ArrayList;

import org.json.JSONArray;

public class Configuration {

	/**
	 * Stays null until init assigns it; every accessor dereferences it, so any earlier call throws
	 * NullPointerException.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * Maps keys to the text form of values put here, up to 1000 entries, since LruCache counts
	 * each entry as size 1 by default; the typed getters parse this text back.
	 */
	private static LruCache<String, String> mCache;

	public static final synchronized void init(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		mSharedPreferences = context.getSharedPreferences("ConfigurationIM", 0);
		mCache = new LruCache<String, String>(1000);
		// From here on, every change to this preferences file is reported to the listener held by
		// Injector.
		mSharedPreferences.registerOnSharedPreferenceChangeListener(Injector.mSharedPreferenceChangeListener);
	}

	public static final synchronized String getString(String key) {
		return getString(key, "");
	}

	public static final synchronized String getString(String key, String defValue) {
		String result = mCache.get(key);
		// An empty cached string counts as a miss, so a value stored as "" is read again from
		// preferences.
		if (TextUtils.isEmpty(result)) {
			result = mSharedPreferences.getString(key, defValue);
		}
		return result;
	}

	public static final synchronized boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static final synchronized boolean getBoolean(String key, boolean defValue) {
		String source = mCache.get(key);
		// Cached text wins when non-empty; for example, after putBoolean(k, true) the cache holds
		// "true" and parseBoolean returns true without reading the file.
		return TextUtils.isEmpty(source) ? mSharedPreferences.getBoolean(key, defValue) : Boolean.parseBoolean(source);
	}

	public static final synchronized int getInt(String key) {
		return getInt(key, 0);
	}

	public static final synchronized int getInt(String key, int defValue) {
		String source = mCache.get(key);
		// Cached text must parse as an int, or NumberFormatException propagates to the caller.
		return TextUtils.isEmpty(source) ? mSharedPreferences.getInt(key, defValue) : Integer.parseInt(source);
	}

	public static final synchronized long getLong(String key) {
		return getLong(key, 0);
	}

	public static final synchronized long getLong(String key, long defValue) {
		String source = mCache.get(key);
		return TextUtils.isEmpty(source) ? mSharedPreferences.getLong(key, defValue) : Long.parseLong(source);
	}

	public static final synchronized float getFloat(String key) {
		return getFloat(key, 0);
	}

	public static final synchronized float getFloat(String key, float defValue) {
		String source = mCache.get(key);
		return TextUtils.isEmpty(source) ? mSharedPreferences.getFloat(key, defValue) : Float.parseFloat(source);
	}

	public static final synchronized void putString(String key, String value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(key, value);
		// commit writes synchronously before the cache is updated; its boolean result is ignored,
		// so the cache is set either way.
		editor.commit();
		mCache.put(key, value);
	}

	public static final synchronized void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
		// Cached as text, for example false becomes "false", which getBoolean parses back.
		mCache.put(key, Boolean.toString(value));
	}

	public static final synchronized void putInt(String key, int value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
		mCache.put(key, Integer.toString(value));
	}

	public static final synchronized void putLong(String key, long value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
		mCache.put(key, Long.toString(value));
	}

	public static final synchronized void putFloat(String key, float value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putFloat(key, value);
		editor.commit();
		// Float.toString(1.5f) gives "1.5", which Float.parseFloat restores exactly.
		mCache.put(key, Float.toString(value));
	}

	public static final synchronized void clear() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.clear();
		editor.commit();
		// Emptying the cache keeps it from serving values that were just wiped from the file.
		mCache.evictAll();
		Runtime.getRuntime().gc();
	}

	/**
	 * 获取历史搜索项
	 * @param key
	 * @return
	 */
	public static synchronized ArrayList<String> getHistorySearchList(String key) {
		
		ArrayList<String> array = new ArrayList<String>();
		// Reads preferences directly rather than the cache; a missing or empty value yields an
		// empty list.
		String json_str = mSharedPreferences.getString(key, "");
		
		// A parse failure is swallowed, so the caller gets the elements added before the failure,
		// or an empty list.
		try {
			if (!TextUtils.isEmpty(json_str)) {
				JSONArray jsonArray = new JSONArray(json_str);
				for (int i = 0; i < jsonArray.length(); i++) {
					array.add(jsonArray.getString(i));
				}
			}
		} catch (Exception e) {

		}
		return array;
	}

	
	/**
	 * 保存历史搜索项（去重后置顶，最多保留10条）
	 * @param key
	 * @param value
	 * @return
	 */
	public static synchronized boolean putHistorySearchList(String key, String value) {
		boolean flag = false;
		JSONArray jsonArray = new JSONArray();
		ArrayList<String> list = new ArrayList<String>();
		try {
			String json_str = mSharedPreferences.getString(key, "");
			if (!TextUtils.isEmpty(json_str)) {
				JSONArray jsonArray1 = new JSONArray(json_str);
				for (int i = 0; i < jsonArray1.length(); i++) {
					// Drops every existing copy of value, so it ends up in the list only once.
					if (!jsonArray1.get(i).equals(value)) {
						list.add(jsonArray1.optString(i));
					}
				}
			}
			// The new value goes first; for example, history [a,b,c] plus b becomes [b,a,c].
			list.add(0,value);
			for (int i = 0; i < list.size(); i++) {
				// Keeps only the first 10 entries; with 10 stored and a new value added, the last
				// entry is dropped.
				if (i < 10) {
					jsonArray.put(list.get(i));
				}
			}
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(key, jsonArray.toString());
			editor.commit();
			// Set only when parsing and the commit call finish without throwing.
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 清空搜索记录项
	 * @param key
	 */
	public static synchronized void clearHistorySearchList(String key) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Writes an empty string instead of removing the key, which getHistorySearchList reads as
		// an empty list; the cache is not touched.
		editor.putString(key, "");
		editor.commit();

	}
}
