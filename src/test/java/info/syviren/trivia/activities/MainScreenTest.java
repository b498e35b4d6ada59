/*
 * Robolectric tests of the main screen: category records after a results screen saves one, the
 * music, sound and vibration switches and how they persist, the info dialog's animated links, and
 * the ads. BackgroundMusic, Settings, SoundEffects and MainActivity keep static state that
 * outlives one test's activities, so setUp resets the host and music, and the tests put back what
 * they change. idle advances the main looper in virtual time, while await polls in real time for
 * work done on the fade timer's own thread.
 */
package info.syviren.trivia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.AdManager;
import app.audio.BackgroundMusic;
import app.audio.SoundEffects;
import app.settings.Settings;

import info.syviren.trivia.Host;
import info.syviren.trivia.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.prepare();
        // No player from an earlier test is left playing when this test builds its own screens.
        BackgroundMusic.release();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private static int drawableOf(Activity screen, int id) {
        // Returns the resource id that Robolectric recorded when the button's drawable was loaded,
        // so icons are compared as R.drawable ids.
        return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static MediaPlayer player() {
        return ReflectionHelpers.getStaticField(BackgroundMusic.class, "currentPlayer");
    }

    /** Waits for the fade timer's thread to reach the state looked for. */
    private static void await(java.util.function.BooleanSupplier reached) throws InterruptedException {
        // Up to 200 tries 50 ms apart, about ten seconds. It returns quietly on timeout, so the
        // assertion that follows is what reports the failure.
        for (int i = 0; i < 200 && !reached.getAsBoolean(); i++)
            Thread.sleep(50);
    }

    @Test
    public void categoriesShowTheirBestRecordOnceSaved() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle(300);
        // Setting up the results screen for category index 3 saves 10 hits, 2 misses and 00:42.
        // Pausing and resuming the main screen makes it show the new record.
        Robolectric.buildActivity(EstadisticasActivity.class, new Intent(app, EstadisticasActivity.class)
                .putExtra("total_acertadas", 10).putExtra("total_falladas", 2)
                .putExtra("tiempo_cronometro", "00:42").putExtra("indiceCategoria", 3)).setup();
        controller.pause().resume();

        LinearLayout list = main.findViewById(R.id.llCategorias);
        // Category index 3 sits in row 4, because row 0 comes before the indexed categories.
        View art = list.getChildAt(4);
        assertEquals("Arte y literatura", ((TextView) art.findViewById(R.id.tvCategoria)).getText().toString());
        assertEquals("00:42", ((TextView) art.findViewById(R.id.tvCronometro)).getText().toString());
        assertEquals("10", ((TextView) art.findViewById(R.id.tvAciertos)).getText().toString());
        assertEquals("2", ((TextView) art.findViewById(R.id.tvFallos)).getText().toString());
        // Row 0 has no saved record, so its time stays empty.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.tvCronometro)).getText().toString());
        assertFalse(MainActivity.refreshOnResume);
    }

    @Test
    public void switchesFlipTheirIconAndSurviveARestart() throws Exception {
        // All three switches start on and stored, whatever an earlier test left, so the icons
        // start on and the music plays.
        Settings.init(app);
        Settings.setMusicEnabled(app, true);
        Settings.setSoundEnabled(app, true);
        Settings.setVibrationEnabled(app, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(600);
        MediaPlayer first = player();
        assertNotNull(first);
        // The volume rises on the timer's thread, so the test waits until it reaches the 0.3 that
        // is asserted next.
        await(() -> shadowOf(first).getLeftVolume() >= 0.3f);
        assertTrue(first.isPlaying());
        assertEquals(0.3f, shadowOf(first).getLeftVolume(), 0.001f);

        // One click on each button turns its switch off and swaps in the off drawable.
        main.findViewById(R.id.ibMusic).performClick();
        main.findViewById(R.id.ibSonido).performClick();
        main.findViewById(R.id.ibVibracion).performClick();
        assertEquals(R.drawable.ic_music_off, drawableOf(main, R.id.ibMusic));
        assertEquals(R.drawable.ic_volume_off_black_36dp, drawableOf(main, R.id.ibSonido));
        assertEquals(R.drawable.ic_vibration_off, drawableOf(main, R.id.ibVibracion));
        // Turning music off ends on the timer's thread: the player is released, reaching END, and
        // the static field is cleared.
        await(() -> player() == null);
        assertNull(player());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Re-initialising re-reads the preferences, so all three false proves the clicks were
        // written. A new main screen then draws the off icons from those values.
        Settings.init(app);
        assertFalse(Settings.isMusicEnabled() || Settings.isSoundEnabled() || Settings.isVibrationEnabled());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.ic_music_off, drawableOf(again, R.id.ibMusic));
        assertEquals(R.drawable.ic_volume_off_black_36dp, drawableOf(again, R.id.ibSonido));
        assertEquals(R.drawable.ic_vibration_off, drawableOf(again, R.id.ibVibracion));

        // with both off, a wrong answer in a quiz neither vibrates nor loads or plays a sound
        ReflectionHelpers.setStaticField(SoundEffects.class, "soundPool", null);
        TestActivity test = Robolectric.buildActivity(TestActivity.class,
                new Intent(app, TestActivity.class).putExtra("indiceCategoria", 0)).setup().get();
        // Clicks the first of the first two answer buttons whose text is not the right answer of
        // failedQuestions' first entry; the miss count of 1 confirms a wrong pick.
        String right = MainActivity.failedQuestions.get(0).getCorrectAnswer();
        for (int id : new int[]{R.id.btRespuesta1, R.id.btRespuesta2}) {
            Button b = test.findViewById(id);
            if (!b.getText().toString().equals(right)) {
                b.performClick();
                break;
            }
        }
        assertEquals("1", ((TextView) test.findViewById(R.id.tvFallos)).getText().toString());
        // Zero milliseconds means no vibration was requested; with vibration on, QuizTest sees
        // 500.
        assertEquals(0, shadowOf((Vibrator) test.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(ReflectionHelpers.getStaticField(SoundEffects.class, "soundPool"));

        // Turning music back on creates a player straight away, without waiting for the timer.
        again.findViewById(R.id.ibMusic).performClick();
        assertEquals(R.drawable.ic_music_on, drawableOf(again, R.id.ibMusic));
        assertTrue(Settings.isMusicEnabled());
        assertNotNull(player());
    }

    @Test
    public void infoDialogTurnsItsImagesThenOpensEachLink() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] links = {"https://play.google.com/store/apps/developer?id=Example+Developer",
                "https://sites.google.com/view/exampledeveloper"};
        int[] buttons = {R.id.btMasApps, R.id.btPrivacyPolicy};
        // Each pass opens a new info dialog and follows one of its two links, because following a
        // link closes the dialog.
        for (int i = 0; i < 2; i++) {
            main.onClickMasApps(null);
            Dialog info = ShadowDialog.getLatestDialog();
            assertTrue(info.isShowing());
            assertEquals("SyviRen Trivia, versión 1.5", ((TextView) info.findViewById(R.id.tvSyviRen)).getText().toString());
            Button link = info.findViewById(buttons[i]);
            // The link starts GONE. After 3000 ms of looper time, each of the three images has one
            // animation and the link is visible.
            assertEquals(View.GONE, link.getVisibility());
            idle(3000);
            // each image turned once, then the links came in
            for (int image : new int[]{R.id.ivPrioridadBaja, R.id.ivPrioridadMedia, R.id.ivPrioridadAlta})
                assertEquals(1, shadowOf((View) info.findViewById(image)).getAnimations().size());
            assertEquals(View.VISIBLE, link.getVisibility());

            link.performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(links[i], opened.getDataString());
            assertFalse(info.isShowing());
        }
    }

    @Test
    public void adsFailQuietlyAndTheInterstitialShowsOnReturnAndOnQuizStart() {
        // A one-element array lets the anonymous subclass count show calls from inside its
        // override.
        int[] shown = {0};
        MainActivity.interstitialAd = new AdManager("unit", "test") {
            @Override
            public void show(Activity activity) {
                shown[0]++;
            }
        };
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        LinearLayout adContainer = controller.get().findViewById(R.id.llAdContainer);
        // Under the test host no banner is added, so the container stays hidden and empty, and the
        // first start shows no interstitial.
        assertEquals(View.GONE, adContainer.getVisibility());
        assertEquals(0, adContainer.getChildCount());
        assertEquals(0, shown[0]);

        // A stop-restart cycle counts as a return to the screen and shows the interstitial once.
        // Starting a quiz then shows it a second time.
        controller.pause().stop().restart().start().resume();
        assertEquals(1, shown[0]);
        Robolectric.buildActivity(TestActivity.class, new Intent(app, TestActivity.class).putExtra("indiceCategoria", 2)).setup();
        assertEquals(2, shown[0]);
        // Clearing the static field keeps later tests from calling into this counting subclass.
        MainActivity.interstitialAd = null;
    }
}
