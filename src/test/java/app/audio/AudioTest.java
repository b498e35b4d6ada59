/*
 * Robolectric tests for the audio helpers, which read their private static state through
 * ReflectionHelpers. The first checks that BackgroundMusic keeps a single player when the same
 * track is played twice, and that its volume setter accepts 0 through 100. The second starts
 * SoundEffects from no pool and checks that the shadow pool reports each raw sample as played.
 */
package app.audio;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import info.syviren.trivia.Host;
import info.syviren.trivia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void musicKeepsPlayingTheSameTrackAndRefusesVolumesOutsidePercent() {
        Host.prepare();
        // Releasing first keeps a player left by an earlier test in this JVM from being taken for
        // the current one.
        BackgroundMusic.release();
        BackgroundMusic.setVolumePercent(30);
        BackgroundMusic.play(app, R.raw.background);
        // This is the player after the first play; the second play of the same resource must leave
        // this same object in place.
        MediaPlayer player = ReflectionHelpers.getStaticField(BackgroundMusic.class, "currentPlayer");
        BackgroundMusic.play(app, R.raw.background);
        assertSame(player, ReflectionHelpers.getStaticField(BackgroundMusic.class, "currentPlayer"));
        assertTrue(player.isPlaying());

        // Both ends of the range are accepted; 101 and -1, one step past each end, must throw
        // IllegalArgumentException.
        BackgroundMusic.setVolumePercent(0);
        BackgroundMusic.setVolumePercent(100);
        assertThrows(IllegalArgumentException.class, () -> BackgroundMusic.setVolumePercent(101));
        assertThrows(IllegalArgumentException.class, () -> BackgroundMusic.setVolumePercent(-1));
        BackgroundMusic.release();
    }

    @Test
    public void eachSoundPlaysItsOwnSample() {
        // Starting from no pool means the pool read just below is the one this init call creates.
        ReflectionHelpers.setStaticField(SoundEffects.class, "soundPool", null);
        SoundEffects.init(app);
        SoundPool pool = ReflectionHelpers.getStaticField(SoundEffects.class, "soundPool");
        int[] sounds = {R.raw.right_answer_1, R.raw.right_answer_2, R.raw.right_answer_3, R.raw.wrong_answer_1,
                R.raw.wrong_answer_2, R.raw.wrong_answer_3, R.raw.record, R.raw.swipe, R.raw.swipe_reverse};
        for (int sound : sounds) {
            SoundEffects.playSound(sound);
            assertTrue(shadowOf(pool).wasResourcePlayed(sound));
            // Clearing the shadow's record after each check keeps an earlier play from satisfying
            // the next sample's assertion.
            shadowOf(pool).clearPlayed();
        }
    }
}
