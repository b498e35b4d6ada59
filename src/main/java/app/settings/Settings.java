package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The music, sound and vibration switches, kept in SharedPreferences so that they survive a
 * restart; all three are on until the user turns one off.
 */
public abstract class Settings {

    private static final String PREFERENCES = "settings";
    private static final String MUSIC = "music";
    private static final String SOUND = "sound";
    private static final String VIBRATION = "vibration";

    /**
     * This stays null until init. Until then, load does nothing and all three switches read true.
     */
    private static SharedPreferences preferences;
    private static boolean musicEnabled = true;
    private static boolean soundEnabled = true;
    private static boolean vibrationEnabled = true;

    public static void init(Context context) {
        // The application context is used, so this static field never holds an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        load();
    }

    /**
     * Re-reads the stored values; before init there is nothing to read and the switches stay as
     * they are.
     */
    public static void load() {
        if (preferences == null)
            return;
        // A missing key reads as true, so every switch is on until it has been stored off.
        musicEnabled = preferences.getBoolean(MUSIC, true);
        soundEnabled = preferences.getBoolean(SOUND, true);
        vibrationEnabled = preferences.getBoolean(VIBRATION, true);
    }

    /**
     * Saving opens the file through the context it is given, so setters also store their value
     * before init; a later init or load reads it back.
     */
    private static void save(Context context, String key, boolean value) {
        context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void setMusicEnabled(Context context, boolean enabled) {
        // The field changes first, so the getter answers at once while apply writes in the
        // background.
        musicEnabled = enabled;
        save(context, MUSIC, enabled);
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        soundEnabled = enabled;
        save(context, SOUND, enabled);
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static void setVibrationEnabled(Context context, boolean enabled) {
        vibrationEnabled = enabled;
        save(context, VIBRATION, enabled);
    }
}
