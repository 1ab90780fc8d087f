// Stand-in for the maker's com.transsion core library: SharedPreferencesUtil, written from its
// callers in this project. Each name is one private SharedPreferences file of CoreUtil's context.
package com.transsion.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.CoreUtil;

public class SharedPreferencesUtil {

    private final SharedPreferences preferences;

    private SharedPreferencesUtil(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The platform caches the file per name, so a fresh wrapper each call is cheap.
     */
    public static SharedPreferencesUtil getInstance(String name) {
        return new SharedPreferencesUtil(
                CoreUtil.getContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }
}
