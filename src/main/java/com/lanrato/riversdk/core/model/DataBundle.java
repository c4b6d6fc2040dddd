package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Named values (settings, meta-data, page data) held in a Bundle.
 */
public class DataBundle {
    private final Bundle mBundle;

    public DataBundle() {
        this(new Bundle());
    }

    /**
     * Reads and writes through the given bundle.
     */
    public DataBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public void putStringData(String key, String value) {
        mBundle.putString(key, value);
    }

    /**
     * null when the key is absent.
     */
    public String getStringData(String key) {
        return mBundle.getString(key);
    }

    public void putIntData(String key, int value) {
        mBundle.putInt(key, value);
    }

    /**
     * 0 when the key is absent.
     */
    public int getIntData(String key) {
        return mBundle.getInt(key);
    }

    public boolean getBoolData(String key, boolean defValue) {
        return mBundle.getBoolean(key, defValue);
    }

    public Serializable getSerializableData(String key) {
        return mBundle.getSerializable(key);
    }
}
