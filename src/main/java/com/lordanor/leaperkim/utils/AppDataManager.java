/*
 * Wraps one private SharedPreferences file in a lazily created singleton built from the
 * application context. setData writes a single value according to its runtime type and commits it
 * synchronously. The getters read with fixed defaults (null, 0, 0.0f or false) or with a default
 * the caller passes. mSpf is static, so every caller reads and writes the same preferences object.
 */
package com.lordanor.leaperkim.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordanor.leaperkim.MyApplication;

public class AppDataManager {
    private Context mContext;
    private static AppDataManager instance = null;
    private static SharedPreferences mSpf;

    private AppDataManager(Context context) {
        mContext = context;
        // MODE_PRIVATE keeps the file readable only by this app; FILE_NAME selects which
        // preferences file is used.
        mSpf = mContext.getSharedPreferences(KEY.FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses the application context from MyApplication, so the held context is not tied to any
     * activity's lifetime.
     */
    public static AppDataManager getInstance() {
        if (instance == null) {
            instance = new AppDataManager(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * A null value returns before any edit, so it neither writes nor removes the key. A value of a
     * type other than the five listed writes nothing, but the empty edit is still committed.
     */
    public void setData(String key, Object value) {
        if (value == null) {
            return;
        }
        SharedPreferences.Editor edit = mSpf.edit();
        try {
            if (value instanceof String) {
                edit.putString(key, (String) value);
            } else if (value instanceof Integer) {
                edit.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                edit.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                edit.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                edit.putFloat(key, (Float) value);
            }
        } finally {
            // commit() writes to disk on the calling thread and returns only after the write, so a
            // read straight after setData sees the new value.
            edit.commit();
        }

    }

    public void remove(String key) {
        mSpf.edit().remove(key).commit();
    }

    public String getString(String key) {
        return  mSpf.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return  mSpf.getString(key, defValue);
    }

    public int getInt(String key) {
        return  mSpf.getInt(key, 0);
    }

    /**
     * Same as getInt, except the caller supplies the default for a missing key instead of 0.
     */
    public int getSpecialInt(String key, int defValue) {
        return  mSpf.getInt(key, defValue);
    }

    public long getLong(String key) {
        return  mSpf.getLong(key, 0);
    }

    public Float getFloat(String key) {
        return mSpf.getFloat(key, 0.0f);
    }

    public boolean getBoolean(String key) {
        return  mSpf.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return  mSpf.getBoolean(key, defValue);
    }

    /**
     * Removes every key in this preferences file, including cached car data and the connection
     * flags.
     */
    public void cleanUserPreference() {
        mSpf.edit().clear().commit();
    }

    public void close() {
        mSpf = null;
        mContext = null;
    };

    /**
     * FILE_NAME names the preferences file; every other constant is a key inside that file.
     */
    public static class KEY {
        public static final String FILE_NAME = "lordanor_data_file";
        public static final String HAS_SHOW_GUIDE = "has_show_guide";
        public static final String LAST_CONNECTED_DEVICES_ADDRESSS = "last_connected_devices_address";
        public static final String BLUETOOTH_IS_CONNECTED = "bluetooth_is_connected";
        public static final String KEY_MAX_SPEED = "KEY_MAX_SPEED";
        public static final String KEY_UNIT = "KEY_UNIT";
        public static final String KEY_CAR_INFOS_DATA = "KEY_CAR_INFOS_DATA";
        public static final String KEY_TOTAL_DURATION = "KEY_TOTAL_DURATION";
    }
}
