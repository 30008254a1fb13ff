/*
 * Keeps one cached SharedPreferences wrapper per file name and offers typed get and set calls on
 * it. Callers obtain an instance through with(), which falls back to a shared default file when no
 * name is given and reuses the instance from the static map on later calls. The fallback values
 * for absent keys live in instance fields that defaultBool() and defaultInt() set fluently, and
 * every get or set resets them in a finally block, so an override applies only to the very next
 * call on that instance.
 */
package com.lordanor.leaperkim.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SharePrefsManager {


    /**
     * Fallback values returned by the getters when a key is absent; they hold for one call only,
     * because clear() restores these initial values after each access.
     */
    private boolean defaultBool = false;
    private int defaultInt = 0;
    private long defaultLong = 0;
    private String defaultString = null;
    @SuppressLint("UseSparseArrays")
    private static Map<String, SharePrefsManager> map = new HashMap<>();
    private static final String DEFAULT_SHARED_PREFS_NAME = "DEFAULT_LEAPKIM_SHARED_PREFS";
    private String name;

    private SharedPreferences sp;

    private SharePrefsManager(Context context, String name) {
        this.name = name;
        // Only the SharedPreferences is kept, not the context, and MODE_PRIVATE keeps the file to
        // this app.
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    SharedPreferences getSp() {
        return sp;
    }

    String getName() {
        return name;
    }


    /**
     * 生成多个shareManager
     *
     * @return SharePrefsManager(default)
     */
    public static SharePrefsManager with(Context context) {
        return with(context, null);
    }

    /**
     * 生成多个shareManager
     *
     * @param name tag
     * @return SharePrefsManager
     */
    public static SharePrefsManager with(Context context, String name) {
        // A null or empty name selects the default file, so with(ctx) and with(ctx, "") return the
        // same cached instance.
        if (TextUtils.isEmpty(name)) {
            name = DEFAULT_SHARED_PREFS_NAME;
        }
        SharePrefsManager sharePrefsManager = map.get(name);
        if (sharePrefsManager == null) {
            sharePrefsManager = new SharePrefsManager(context, name);
            map.put(name, sharePrefsManager);
        }
        return sharePrefsManager;
    }


    public void setInt(@NonNull String key, int value) {
        try {
            // apply() writes to disk asynchronously, but the new value is visible to getInt() on
            // this instance at once; the finally block also discards any default set just before
            // this call.
            sp.edit().putInt(key, value).apply();
        } finally {
            clear();
        }

    }

    public int getInt(@NonNull String key) {
        try {
            // Example: with(ctx).defaultInt(5).getInt("k") gives 5 when "k" is absent, and a
            // following plain getInt("k") gives 0 again.
            return sp.getInt(key, defaultInt);
        } finally {
            clear();
        }
    }

    public void setBool(@NonNull String key, boolean value) {
        try {
            sp.edit().putBoolean(key, value).apply();
        } finally {
            clear();
        }

    }

    public boolean getBool(@NonNull String key) {
        try {
            return sp.getBoolean(key, defaultBool);
        } finally {
            clear();
        }

    }

    public Set<String> getStringSet(@NonNull String key) {
        try {
            // An absent key yields a fresh empty set rather than null.
            return sp.getStringSet(key, new HashSet<>());
        } finally {
            clear();
        }
    }

    public void setStringSet(@NonNull String key, Set<String> value) {
        try {
            sp.edit().putStringSet(key, value).apply();
        } finally {
            clear();
        }

    }

    public String getString(@NonNull String key) {
        try {
            return sp.getString(key, defaultString);
        } finally {
            clear();
        }
    }

    public void setString(@NonNull String key, String string) {
        try {
            sp.edit().putString(key, string).apply();
        } finally {
            clear();
        }

    }

    public void setLong(@NonNull String key, long value) {
        try {
            sp.edit().putLong(key, value).apply();
        } finally {
            clear();
        }
    }

    public long getLong(@NonNull String key) {
        try {
            return sp.getLong(key, defaultLong);
        } finally {
            clear();
        }
    }

    /**
     * Returns this so the override can be chained straight into the getter it is meant for.
     */
    public SharePrefsManager defaultBool(boolean val) {
        defaultBool = val;
        return this;
    }

    public SharePrefsManager defaultInt(int val) {
        defaultInt = val;
        return this;
    }


    public boolean containKey(String key) {
        return sp.contains(key);
    }

    /**
     * Runs after every get and set, so stale overrides never leak into later calls made through
     * the shared cached instance.
     */
    private void clear() {
        defaultBool = false;
        defaultInt = 0;
        defaultLong = 0;
        defaultString = null;
    }


}
