/*
 * End-to-end start: LoadingActivity is set up, its shadow is polled until it starts an activity,
 * and that intent must name MainActivity, which is then launched with it. The main screen must
 * list seven category rows. Their names come from the categorias array shifted by one: row 0 shows
 * the last entry, and row i shows entry i - 1.
 */
package info.syviren.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.syviren.trivia.activities.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loadingOpensMainScreenWithCategories() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Intent next = null;
        // Up to 100 polls 50 ms apart, about five seconds of real time. The loop ends as soon as
        // any started activity appears.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            next = shadowOf(loading).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Host.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Main-looper time advances by 300 ms before the rows are counted; MainScreenTest waits
        // the same amount before reading them.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);

        LinearLayout list = main.findViewById(R.id.llCategorias);
        String[] names = main.getResources().getStringArray(R.array.categorias);
        assertEquals(7, list.getChildCount());
        for (int i = 0; i < 7; i++) {
            String shown = ((TextView) list.getChildAt(i).findViewById(R.id.tvCategoria)).getText().toString();
            System.out.println(shown);
            // With seven names, row 0 expects names[6], row 1 names[0], and row 6 names[5].
            assertEquals(names[i == 0 ? 6 : i - 1], shown);
        }
    }
}
