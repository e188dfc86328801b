/*
 * Reads and writes key-value settings in one private SharedPreferences file named "config_file",
 * reached through a lazily created shared instance. Each call reopens the file through
 * AppContext.mMainContext, so that context must be set before any read or write. Each setter opens
 * a new editor and writes with commit, which runs synchronously and returns whether the write
 * succeeded. Getters return the caller's default when the key is absent.
 */
package com.bramezo.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramezo.sdk.app.AppContext;

public class SharedPreferenceUtil {

    private static final String CONFIG_FILE_NAME = "config_file";
    private static SharedPreferenceUtil sInstance;

    public static SharedPreferenceUtil getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferenceUtil();
        }
        return sInstance;
    }


    private SharedPreferences.Editor getEditor() {
        return getSettings().edit();
    }

    private SharedPreferences getSettings() {
        return AppContext.mMainContext.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Any exception, such as the ClassCastException thrown when the key holds a non-string value,
     * is printed and the default is returned instead.
     */
    public String getString(String key, String defValue) {
        try {
            return getSettings().getString(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * An absent key reads as the empty string.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    /**
     * Any exception while writing yields false rather than propagating.
     */
    public boolean setString(String key, String value) {
        try {
            SharedPreferences.Editor editor = getEditor();
            editor.putString(key, value);
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    public boolean removeValue(String key) {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(key);
        return editor.commit();
    }

    public int getInt(String key, int defValue) {
        return getSettings().getInt(key, defValue);
    }

    public boolean setInt(String key, int value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(key, value);
        return editor.commit();
    }

    public boolean setLong(String key, long value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putLong(key, value);
        return editor.commit();
    }

    public long getLong(String key, long defValue) {
        return getSettings().getLong(key, defValue);
    }

    /**
     * The value is unboxed to a primitive float, so it must not be null.
     */
    public boolean setFloat(String key, Float value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * The default is unboxed too, so passing null throws instead of returning null.
     */
    public Float getFloat(String key, Float defValue) {
        return getSettings().getFloat(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getSettings().getBoolean(key, defValue);
    }

    public boolean setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getEditor();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Removes every key in the file; the commit result is ignored.
     */
    public void clearData() {
        SharedPreferences.Editor editor = getEditor();
        editor.clear();
        editor.commit();
    }
}
