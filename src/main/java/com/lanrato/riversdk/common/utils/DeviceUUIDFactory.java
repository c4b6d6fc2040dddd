package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A UUID for this device: made once from the Android id (random when there is none) and then
 * kept in the preferences, so every later call gives the same value.
 */
public class DeviceUUIDFactory {
    private static final String SP_NAME = "RIVERSDK_DEVICE_SP_STORAGE";
    private static final String KEY_UUID = "PREF_DEVICE_UUID";

    private final UUID uuid;

    public DeviceUUIDFactory(Context context) {
        String stored = ApplicationPrefUtils.getString(context, SP_NAME, KEY_UUID, "");
        if (TextUtils.isEmpty(stored)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            UUID made = TextUtils.isEmpty(androidId) ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            stored = made.toString();
            ApplicationPrefUtils.setString(context, SP_NAME, KEY_UUID, stored);
        }
        uuid = UUID.fromString(stored);
    }

    public UUID getDeviceUUID() {
        return uuid;
    }
}
