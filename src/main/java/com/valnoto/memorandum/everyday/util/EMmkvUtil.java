/*
 * Thin wrappers over MMKV that split reads and writes between two stores: the default instance and
 * a multi-process instance with ID LOCK. set and the single-argument getters use the default
 * store, whereas setInt, setLong and the getters that take a default value use LOCK. A value
 * written with setInt is therefore read back only by getInt(key, defaultValue), not by
 * getInt(key).
 */
package com.valnoto.memorandum.everyday.util;

import com.tencent.mmkv.MMKV;

public class EMmkvUtil {
    public static void set(String key, Object value) {
        // Types are tested in order and only the seven listed ones are stored; a null or any other
        // type, such as a Short, writes nothing and raises no error.
        MMKV kv = MMKV.defaultMMKV();
        if (value instanceof Integer){
            kv.encode(key, (Integer) value);
        }else if (value instanceof Long){
            kv.encode(key, (Long) value);
        }else if (value instanceof Float){
            kv.encode(key, (Float) value);
        }else if (value instanceof Double){
            kv.encode(key, (Double) value);
        }else if (value instanceof Boolean){
            kv.encode(key, (Boolean) value);
        }else if (value instanceof String){
            kv.encode(key, (String) value);
        }else if (value instanceof byte[]){
            kv.encode(key, (byte[]) value);
        }
    }

    public static int getInt(String key) {
        MMKV kv = MMKV.defaultMMKV();
        // A missing key decodes to MMKV's default of 0.
        return kv.decodeInt(key);
    }

    public static void setInt(String key, int value) {
        // MULTI_PROCESS_MODE lets other processes of the app read and write the same LOCK store.
        MMKV kv = MMKV.mmkvWithID("LOCK", MMKV.MULTI_PROCESS_MODE);
        kv.encode(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        MMKV kv = MMKV.mmkvWithID("LOCK", MMKV.MULTI_PROCESS_MODE);
        return kv.decodeInt(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        MMKV kv = MMKV.mmkvWithID("LOCK", MMKV.MULTI_PROCESS_MODE);
        return kv.decodeLong(key, defaultValue);
    }

    public static long getLong(String key) {
        MMKV kv = MMKV.defaultMMKV();
        return kv.decodeLong(key);
    }

    public static void setLong(String key, long value) {
        MMKV kv = MMKV.mmkvWithID("LOCK", MMKV.MULTI_PROCESS_MODE);
        kv.encode(key, value);
    }

    public static boolean getBoolean(String key) {
        MMKV kv = MMKV.defaultMMKV();
        return kv.decodeBool(key);
    }

    public static boolean getBooleanNew(String key) {
        MMKV kv = MMKV.defaultMMKV();
        // Unlike getBoolean, a key that was never written reads as true here.
        return kv.decodeBool(key, true);
    }

    public static String getString(String key) {
        MMKV kv = MMKV.defaultMMKV();
        return kv.decodeString(key);
    }

}
