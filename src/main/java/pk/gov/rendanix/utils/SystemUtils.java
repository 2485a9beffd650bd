/*
 * Small system helpers: notification channel registration guarded by API level, MD5 hex digests
 * with an optional salt appended to the input, and the current time in whole seconds.
 */
package pk.gov.rendanix.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SystemUtils {

    /**
     * Registers the channel on Android O and later; earlier versions have no channels.
     */
    public static void createNotificationChannel(Context context, String channelName, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
     */
    public static String MD5(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x writes each byte as two digits, keeping the leading zero (0x0a gives "0a") and
            // printing negative bytes unsigned (-1 gives "ff").
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to be taken.
            throw new IllegalStateException(e);
        }
    }

    public static String MD5(String input, String salt) {
        // The salt is appended before hashing, so MD5("ab", "c") equals MD5("abc").
        return MD5(input + salt);
    }

    /**
     * Seconds since the epoch.
     */
    public static long getUnixTs() {
        // Integer division drops the milliseconds, e.g. 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }
}
