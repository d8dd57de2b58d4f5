/*
 * Stand-in support (not outside code itself): the identity that the sign-in stand-ins
 * (Google, Facebook, WeChat, QQ) give out, and that the passport stand-in
 * (AGPNativeHelper) checks. A channel user id is a hash of this device's id and the
 * channel name; a channel token is a hash of the channel and that id, so the passport
 * can verify it without a network.
 */
package com.norlavex.socialization;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public final class ChannelIdentity {

    private ChannelIdentity() {
    }

    /**
     * The device id: ANDROID_ID, or (where the device gives none) a random id kept in the app's
     * private preferences.
     */
    private static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            SharedPreferences sp = context.getSharedPreferences("socialization_device", Context.MODE_PRIVATE);
            id = sp.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                sp.edit().putString("device_id", id).commit();
            }
        }
        return id;
    }

    public static String uid(Context context, String channel) {
        return hash(deviceId(context) + "|" + channel).substring(0, 20);
    }

    public static String token(String channel, String uid) {
        return hash("token|" + channel + "|" + uid);
    }

    public static boolean verify(String channel, String uid, String token) {
        return uid != null && uid.length() > 0 && token(channel, uid).equals(token);
    }

    public static String nick(String channel, String uid) {
        return channel + " player " + uid.substring(0, 6);
    }

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
