package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Game's background music
 */
public abstract class BackgroundMusic {

    private static MediaPlayer currentPlayer;
    private static MediaPlayer nextPlayer;
    private static int currentResId = -1;

    private static Context appContext;

    /**
     * Listens when a player of a given source ended.<br/>
     * Called when the current track ends and the next one starts.
     */
    private static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        // Runs when a track ends; the next player has already taken over through
        // setNextMediaPlayer.
        public void onCompletion(MediaPlayer mp) {
            mp.release();

            // Promoting the next player before preparing a new one keeps the gapless chain going
            // indefinitely.
            currentPlayer = nextPlayer;
            prepareNextPlayer(appContext);

        }
    };

    /**
     * Timer to do the sound change
     */
    private static Timer fadeTimer;
    private static int fadeStep;
    private static int volumePercent; // Percent of the full volume
    private static float currentVolume; // Actual volume

    /**
     * Converts volume percent to float < 0f, 1f>
     */
    private static float percentToVolume(int p) {
        return p / 100f;
    }

    /**
     * Creates the next player of the current source and chains it after the current player
     *
     * @param context Context from the calling activity
     */
    private static void prepareNextPlayer(Context context) {
        // Any failure is swallowed, so nextPlayer may be left null and looping then stops after
        // the current track.
        try {
            // Relies on currentResId set by createPlayers; after release it is -1 and the create
            // call is not expected to give a usable player.
            nextPlayer = MediaPlayer.create(context, currentResId);
            nextPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            nextPlayer.setVolume(percentToVolume(volumePercent), percentToVolume(volumePercent));

            // Also re-applied to a promoted player, since every player in the chain becomes
            // current in turn.
            currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            currentPlayer.setNextMediaPlayer(nextPlayer);
            currentPlayer.setOnCompletionListener(completionListener);
        }
        catch (Exception ignored) {

        }
    }

    /**
     * Plays the given source without breaks between repetitions, fading it in
     *
     * @param context Context of the calling activity
     * @param resId   A resource raw identifier
     */
    public static void play(Context context, int resId) {

        // isPlaying throws IllegalStateException on a released player; in that case the call
        // returns without starting anything.
        try {
            // The same source is already playing
            if (currentPlayer != null && nextPlayer != null && (currentPlayer.isPlaying() || nextPlayer.isPlaying()) && currentResId == resId) {

                // Cancel any fade and restore the volume
                if (fadeTimer != null) {
                    fadeTimer.cancel();
                    fadeTimer.purge();
                }
                // Requesting the same track again only restores full volume instead of restarting
                // it.
                setPlayerVolumes(percentToVolume(volumePercent));
                return;
            }
        }
        catch (IllegalStateException e) {
            return;
        }

        // First prepare the players
        release();
        // Must follow release so the old players are stopped before the fields are overwritten.
        createPlayers(context, resId);
        // Second Do the fade

        fadeStep = 0;

        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer.purge();
        }

        // Start from the mute to volume the sound
        fadeTimer = new Timer(true); // the fade does not prevents the app to close
        // Raises the volume by one percent every 80 ms, so reaching 50 percent takes about four
        // seconds.
        final TimerTask volumeFade = new TimerTask() {

            public void run() {
                ++fadeStep;

                // fadeStep counts in percent, e.g. step 30 gives volume 0.3.
                currentVolume = percentToVolume(fadeStep);

                // Check that the next step not exceeds max volume
                if (fadeStep >= volumePercent) {

                    // Only players that are playing get the final volume; a stopped one keeps its
                    // last faded value.
                    try {
                        if (currentPlayer != null && currentPlayer.isPlaying())
                            currentPlayer.setVolume(percentToVolume(volumePercent), percentToVolume(volumePercent));
                        if (nextPlayer != null && nextPlayer.isPlaying())
                            nextPlayer.setVolume(percentToVolume(volumePercent), percentToVolume(volumePercent));
                    }
                    catch (IllegalStateException ignored) {

                    }

                    // Cancelling from inside the task ends the fade once volumePercent is reached;
                    // with volumePercent 0 this happens on the first tick.
                    fadeTimer.cancel();
                    fadeTimer.purge();
                }
                else {
                    setPlayerVolumes(currentVolume);
                }
            }
        };
        fadeTimer.schedule(volumeFade, 0, 80);
    }

    /**
     * Stops the fade in case it's working and decreases the sound until the sound is released
     */
    public static void fadeOut() {
        // Nothing to fade when no music has been created.
        if (currentPlayer == null)
            return;

        // Stop a fade that may still be running
        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer.purge();
        }

        // Lower the sound step by step down to mute

        fadeTimer = new Timer(true); // the fade does not prevents the app to close
        // Counts down from wherever the fade-in stopped, one percent every 30 ms.
        final TimerTask volumeFade = new TimerTask() {

            public void run() {
                --fadeStep;

                currentVolume = percentToVolume(fadeStep);

                // Once muted, release the players
                // A fade-out started before the fade-in's first step begins at zero
                if (fadeStep <= 0) {
                    setPlayerVolumes(0);
                    release();

                    if (fadeTimer != null) {
                        fadeTimer.cancel();
                        fadeTimer.purge();
                    }
                }
                else {
                    setPlayerVolumes(currentVolume);
                }
            }
        };
        fadeTimer.schedule(volumeFade, 0, 30);
    }

    /**
     * Starts the prepared player muted, so that it can be faded in
     *
     * @param p The prepared player
     */
    private static void onPrepared(MediaPlayer p) {
        // Exceptions are ignored so a player in a bad state does not crash the caller.
        try {
            // start playing from volume 0 to fade in the first time
            currentPlayer.setVolume(0, 0);
            currentPlayer.start();
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Creates both of this class's players
     *
     * @param context Context of the calling activity
     * @param resId   The resource id
     */
    private static void createPlayers(Context context, int resId) {

        // Stored first because prepareNextPlayer builds the next player from this id.
        currentResId = resId;
        currentPlayer = MediaPlayer.create(context, currentResId);

        currentPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // create has already prepared the player, so no prepared event is to be waited for
        onPrepared(currentPlayer);

        // Kept for the completion listener, which needs a context to build later players.
        appContext = context;
        prepareNextPlayer(context);

    }

    /**
     * Sets the volume to each player in case them are working
     *
     * @param volume Volume to set
     */
    private static void setPlayerVolumes(float volume) {
        // Only currentPlayer is checked; a null nextPlayer throws and the exception is swallowed
        // after the current player is set.
        if (currentPlayer != null) {
            try {
                currentPlayer.setVolume(volume, volume);
                nextPlayer.setVolume(volume, volume);
            }
            catch (Exception ignored) {

            }
        }
    }

    /**
     * Sets the volume percent<br/>
     * In case this is called before the end of the playing of the current sound, the current and next player
     * will set the new volume
     *
     * @param percent volume percent
     */
    public static void setVolumePercent(int percent) {

        // Stop a running fade
        if (fadeTimer != null) {
            // Cancelling a running fade stops it from overwriting the new volume on its next tick.
            fadeTimer.cancel();
            fadeTimer = null;
        }

        // Accepted range is 0 to 100 inclusive, matching the percent scale of percentToVolume.
        if (percent < 0 || percent > 100)
            throw new IllegalArgumentException("The volume must be between 0 and 100");

        volumePercent = percent;

        setPlayerVolumes(percentToVolume(percent));
    }

    public static void release() {
        // There is no player
        if (currentPlayer == null)
            return;

        // Reset so a later play call with the same id is not mistaken for the track still playing.
        currentResId = -1;

        // A stop that throws in a bad state skips the other stop, but each player is still released
        try {
            currentPlayer.stop();

            nextPlayer.stop();
        }
        catch (Exception e) {
            // Ignored
        }
        currentPlayer.release();
        if (nextPlayer != null) nextPlayer.release();

        // Cleared even if stop or release threw, so the next play always builds fresh players.
        currentPlayer = null;
        nextPlayer = null;
    }


}
