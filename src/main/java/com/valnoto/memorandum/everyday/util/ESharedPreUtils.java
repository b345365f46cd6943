/*
 * Wraps one private preferences file behind a single shared instance. Each call fetches the file
 * again from the application context, so no SharedPreferences reference is held. Writes go through
 * apply, so they return before the data reaches disk. A key stored as one type and read with a
 * default of another type makes the platform getter throw ClassCastException.
 */
package com.valnoto.memorandum.everyday.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** SharedPreferences file "share_data": typed values by the default's type, and string lists as JSON. */
public final class ESharedPreUtils {
    private static final String FILE_NAME = "share_data";
    private static final ESharedPreUtils INSTANCE = new ESharedPreUtils();

    public static ESharedPreUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void setParam(String key, Object object) {
        SharedPreferences.Editor editor = sp().edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, such as Double or a list, is stored as its toString text. A null
            // value removes the key, as putString with null does.
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    public Object getParam(String key, Object defaultObject) {
        SharedPreferences sp = sp();
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public void clearAllData() {
        sp().edit().clear().apply();
    }

    public void setDataList(String tag, List<String> list) {
        sp().edit().putString(tag, new Gson().toJson(list)).apply();
    }

    public List<String> getDataList(String tag) {
        String json = sp().getString(tag, null);
        // An absent or empty entry gives a new mutable empty list rather than null.
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        // Gson fills an ArrayList<String>; the anonymous TypeToken keeps the element type that
        // erasure would otherwise drop.
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {}.getType());
    }
}
