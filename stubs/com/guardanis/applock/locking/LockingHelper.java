package com.guardanis.applock.locking;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small replacement for the PIN lock library's helper: the PIN is kept in the library's own
 * SharedPreferences.
 */
public class LockingHelper {

    private static final String PREFS = "applock";
    private static final String KEY_PIN = "pin";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean hasSavedPIN(Context context) {
        return prefs(context).contains(KEY_PIN);
    }

    public static void removeSavedPIN(Context context) {
        prefs(context).edit().remove(KEY_PIN).commit();
    }

    public static void savePIN(Context context, String pin) {
        prefs(context).edit().putString(KEY_PIN, pin).commit();
    }

    public static boolean isPINCorrect(Context context, String pin) {
        return pin.equals(prefs(context).getString(KEY_PIN, null));
    }
}
