/*
 * Wraps one private SharedPreferences file, "com.elvaren.elf.pro", for typed reads and writes
 * keyed by string. setContext must be called first, because every method reads the static
 * appContext. The preferences are looked up again on each call.
 */
package com.elvaren.quickly.ins.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    private static Context appContext;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void removePreference(String key) {
        SharedPreferences sp = appContext.getSharedPreferences("com.elvaren.elf.pro", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.remove(key).apply();
    }

    /**
     * Stores data by its runtime type. Any other non-null object is logged and stored as its
     * toString(), and null writes nothing, so an existing value stays. apply() writes
     * asynchronously.
     */
    public static void putPreference(String key, Object data) {
        SharedPreferences sp = appContext.getSharedPreferences("com.elvaren.elf.pro", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        if (data instanceof String) {
            edit.putString(key, ((String) data));
        } else if (data instanceof Integer) {
            edit.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            edit.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            edit.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            edit.putLong(key, (Long) data);
        } else if (data != null) {
            DebugLog.logErrorDetail("SPUtil", "invalid put data: " + data.toString());
            edit.putString(key, data.toString());
        }
        edit.apply();
    }

    /**
     * The default's type picks the getter, so it must match the stored type. For example,
     * getPreference("n", 0L) reads a long, but reading a key stored as an int this way throws
     * ClassCastException. A null or unsupported default returns null.
     */
    public static Object getPreference(String key, Object def) {
        SharedPreferences sp = appContext.getSharedPreferences("com.elvaren.elf.pro", Context.MODE_PRIVATE);
        if (def instanceof String) {
            return sp.getString(key, (String) def);
        } else if (def instanceof Integer) {
            return sp.getInt(key, (Integer) def);
        } else if (def instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) def);
        } else if (def instanceof Float) {
            return sp.getFloat(key, (Float) def);
        } else if (def instanceof Long) {
            return sp.getLong(key, (Long) def);
        }
        return null;
    }


    public static boolean hasPreference(String key) {
        SharedPreferences sp = appContext.getSharedPreferences("com.elvaren.elf.pro", Context.MODE_PRIVATE);
        return sp.contains(key);
    }
}
