/*
 * Drives AppPrompt through real MainActivity launches, while reading and back-dating its
 * SharedPreferences file directly. launch() starts the main screen, runs the main looper so that
 * the dialog fragment gets committed, and then finds the fragment by its tag. daysAgo shifts a
 * stored timestamp, so the day thresholds are reached without waiting. The launch and day
 * thresholds are the ones the main screen passes in, and the tests see them only through which
 * launches show the prompt.
 */
package app.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.syviren.trivia.Host;
import info.syviren.trivia.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPromptTest {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private final SharedPreferences stored = RuntimeEnvironment.getApplication()
            .getSharedPreferences("app_prompt", Context.MODE_PRIVATE);
    private MainActivity main;

    /** Starts the main screen, which counts a launch, and answers its prompt, if any, or null. */
    private AlertDialog launch() {
        Host.prepare();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // DialogFragment.show commits its transaction asynchronously, so the fragment cannot be
        // found by its tag until the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("app_prompt");
        return prompt == null ? null : (AlertDialog) prompt.getDialog();
    }

    private static void click(AlertDialog prompt, int button) {
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void daysAgo(String key, int days) {
        stored.edit().putLong(key, System.currentTimeMillis() - days * DAY).apply();
    }

    @Test
    public void mainScreenAsksForARatingOnceLaunchesAndDaysAreReached() {
        // Two launches with the first launch at "now" show nothing. On the third launch, with the
        // first launch three days back, the prompt appears.
        assertNull(launch());
        assertNull(launch());
        daysAgo("first_launch", 3);
        AlertDialog prompt = launch();
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=info.syviren.trivia", store.getDataString());
        // The rate button has stored the never flag, and show returns before counting anything, so
        // every later launch stays silent.
        assertNull(launch());
    }

    @Test
    public void laterWaitsItsDaysAndNeverStopsAsking() {
        // The first launch keeps this back-dated value, because getLong only falls back to now
        // when nothing is stored.
        daysAgo("first_launch", 2);
        assertNull(launch());
        daysAgo("first_launch", 3);
        // "Later" stores ask_after as now plus the dialog's days, and the next launch fails the
        // check that now >= ask_after.
        click(launch(), DialogInterface.BUTTON_NEUTRAL);
        assertNull(launch());
        // With -4, ask_after lies four days ahead, so nothing shows. With 0 it is the present
        // moment, which the next launch's now has already reached.
        daysAgo("ask_after", -4);
        assertNull(launch());
        daysAgo("ask_after", 0);
        click(launch(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(launch());
        // The last main screen started no activity, so declining did not open the store.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
