/*
 * Wraps one SharedPreferences file, chosen at construction, and picks the typed getter or setter
 * from the runtime type of the Java object passed in. A single Editor is created in the
 * constructor and reused, and every write method commits synchronously at once.
 */
package com.dalverex.Jp.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {

    /**
     * Names of the preference files that callers pass to the constructor.
     */
    public static final String FILE_LOGIN_MEMORY = "LoginMemory";
    public static final String FILE_AD_MEMORY = "AdMemory";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public SPHelper(Context context, String fileName) {
        prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public Boolean contains(String key) {
        return prefs.contains(key);
    }

    public Object get(String key, Object defaultValue) {
        // For example, get("auto_login_type", 0) autoboxes 0 to Integer and calls getInt. A null
        // or unlisted default type reads a String with a null default. If the stored value has a
        // different type, SharedPreferences throws ClassCastException.
        if (defaultValue instanceof String) {
            return prefs.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else {
            return prefs.getString(key, null);
        }
    }

    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void put(String key, Object value) {
        try {
            // Values of other types, such as Double or null, write nothing but still commit. Any
            // exception is printed and swallowed, so the caller is not told of a failure.
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            }
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void putLong(String key, long value) {
        // Unlike put, this has no try block, so an exception reaches the caller.
        editor.putLong(key, value).commit();
    }

    public void remove(String key) {
        // Commits only when the key exists, so removing an absent key causes no disk write.
        if (prefs.contains(key))
            editor.remove(key).commit();
    }

}
