/*
 * Reads and writes typed values in one private SharedPreferences file, through a singleton created
 * on first use. Getters return the caller's default when the key is absent. Each put opens and
 * finishes its own editor, so a series of puts is not one atomic change.
 */
package com.zero.adx.data.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.CoreUtil;

import java.util.Set;

/**
 * The ad module's stored settings (server config, silence state), in one SharedPreferences file.
 * Puts are applied in the background, except putIntImmediately.
 */
public class AdxPreferences {
    private static AdxPreferences instance;
    private final SharedPreferences preferences;

    private AdxPreferences(Context context) {
        preferences = context.getSharedPreferences("adx_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling it first cannot create two instances; CoreUtil's
     * context must already be set when the first call comes.
     */
    public static synchronized AdxPreferences getInstance() {
        if (instance == null) {
            instance = new AdxPreferences(CoreUtil.getContext());
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    /**
     * The returned set belongs to the preferences and must not be changed; copy it before editing
     * and store the copy with putStringSet.
     */
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return preferences.getStringSet(key, defValues);
    }

    /**
     * apply() updates the in-memory values at once and writes the disk in the background, so the
     * value may be lost if the process dies first.
     */
    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * commit() blocks until the write reaches disk, for a value that must survive an immediate
     * exit.
     */
    public void putIntImmediately(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }
}
