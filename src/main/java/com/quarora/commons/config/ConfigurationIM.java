/*
 * Works as a second static key-value store with its own SharedPreferences handle and its own
 * LruCache of value text, separate from Configuration's. Nothing works until init assigns both
 * fields. Reads take non-empty cached text first and otherwise defer to preferences with the
 * caller's default. Writes commit to preferences, then cache the value as text. The history
 * methods keep a most-recent-first JSON array of at most ten strings per key directly in
 * preferences. Every method synchronizes on this class, so it never contends with Configuration's
 * lock.
 */
package com.quarora.commons.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LruCache;

import com.quarora.commons.ioc.Injector;

import java.util.ArrayList;

import org.json.JSONArray;

public class ConfigurationIM {

	/**
	 * Null until init runs; any other method called first throws NullPointerException.
	 */
	private static SharedPreferences mSharedPreferences;
	/**
	 * Maps keys to the text of written values, with room for 1000 entries before the least
	 * recently used is evicted.
	 */
	private static LruCache<String, String> mCache;

	public static final synchronized void init(Context context) {
		mSharedPreferences = context.getSharedPreferences("", 0);

		mCache = new LruCache<String, String>(1000);
		// Shares Injector's change listener with Configuration, so both files report their changes
		// to the same object.
		mSharedPreferences.registerOnSharedPreferenceChangeListener(Injector.mSharedPreferenceChangeListener);
	}

	public static final synchronized String getString(String key) {
		return getString(key, "");
	}

	public static final synchronized String getString(String key, String defValue) {
		String result = mCache.get(key);
		// A missing or empty cache entry sends the read to preferences; for example, an uncached
		// key with default "x" and no stored value returns "x".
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
		return TextUtils.isEmpty(source) ? mSharedPreferences.getBoolean(key, defValue) : Boolean.parseBoolean(source);
	}

	public static final synchronized int getInt(String key) {
		return getInt(key, 0);
	}

	public static final synchronized int getInt(String key, int defValue) {
		String source = mCache.get(key);
		// If the cached text does not parse as an int, NumberFormatException reaches the caller.
		return TextUtils.isEmpty(source) ? mSharedPreferences.getInt(key, defValue) : Integer.parseInt(source);
	}

	public static final synchronized long getLong(String key) {
		return getLong(key, 0);
	}

	public static final synchronized long getLong(String key, long defValue) {
		String source = mCache.get(key);
		// After putLong(k, 42L) the cache holds "42" and Long.parseLong returns 42 without reading
		// the file.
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
		editor.commit();
		// The preferences commit comes first and the cache is refreshed after it, whatever commit
		// returned.
		mCache.put(key, value);
	}

	public static final synchronized void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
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
		mCache.put(key, Float.toString(value));
	}

	public static final synchronized void clear() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.clear();
		editor.commit();
		// Clears the cached text too, so later reads go back to the now-empty file.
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
		// Bypasses the cache; an absent or empty value gives an empty list.
		String json_str = mSharedPreferences.getString(key, "");
		
		// Malformed JSON is ignored, returning whatever was collected before the exception.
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
					// Removes earlier copies of value so the list holds it only once.
					if (!jsonArray1.get(i).equals(value)) {
						list.add(jsonArray1.optString(i));
					}
				}
			}
			// Puts the newest entry first; for example, [x,y] plus z becomes [z,x,y].
			list.add(0,value);
			for (int i = 0; i < list.size(); i++) {
				// Caps the saved list at 10 entries; entry 11 and beyond are discarded.
				if (i < 10) {
					jsonArray.put(list.get(i));
				}
			}
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putString(key, jsonArray.toString());
			editor.commit();
			// Becomes true only if no exception was thrown up to the commit call.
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
		// Stores "" rather than removing the key; getHistorySearchList treats this as an empty
		// history.
		editor.putString(key, "");
		editor.commit();

	}
}
