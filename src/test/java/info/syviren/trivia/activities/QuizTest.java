/*
 * Robolectric tests of the quiz flow: a category tap through twelve questions to the results
 * screen, saving and listing top-ten records, reviewing missed questions, and keeping a quiz's
 * state when its screen is recreated, including during the slide between questions. Helpers find
 * the question on screen by its text in MainActivity.failedQuestions, which holds the quiz's
 * questions, with null in the slots of questions answered right. Button tags show how an answer
 * was drawn: 0 for a right pick, 1 for a wrong pick, and 2 for the right answer revealed after a
 * wrong pick.
 */
package info.syviren.trivia.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.audio.SoundEffects;
import app.settings.Settings;

import info.syviren.trivia.Host;
import info.syviren.trivia.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import trivia.db.QuizDao;
import trivia.model.Question;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    private static final int[] ANSWERS = {R.id.btRespuesta1, R.id.btRespuesta2, R.id.btRespuesta3, R.id.btRespuesta4};
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.prepare();
        // Settings are re-read from preferences before each test, so the switch values stored
        // there are the ones the quiz screens see.
        Settings.init(app);
        // the quiz screens load the sound effects before any results screen plays one
        SoundEffects.init(app);
    }

    private static void idle() {
        // Two seconds of looper time covers the answer slide and any delayed work before the next
        // screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** Taps the right answer of the question on screen, or a wrong one. */
    private static Button answer(Activity screen, boolean right) {
        String text = ((TextView) screen.findViewById(R.id.tvPregunta)).getText().toString();
        // Null slots are skipped, and matching is by text. If no entry matches, get() throws
        // NoSuchElementException.
        Question shown = MainActivity.failedQuestions.stream()
                .filter(q -> q != null && q.getQuestionText().equals(text)).findFirst().get();
        for (int id : ANSWERS) {
            Button b = screen.findViewById(id);
            // Comparing the match result with right selects the first right button when right is
            // true, and the first wrong one otherwise.
            if (b.getText().toString().equals(shown.getCorrectAnswer()) == right) {
                b.performClick();
                return b;
            }
        }
        throw new AssertionError("no such answer");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the activity started after "next" is tapped; this stays null until the last question
     * is answered.
     */
    private static Intent next(Activity screen) {
        screen.findViewById(R.id.btSiguiente).performClick();
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void quizRunsFromCategoryToResults() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        LinearLayout list = main.findViewById(R.id.llCategorias);
        // child 0 is "all categories"; child 2 is category 1
        list.getChildAt(2).findViewById(R.id.rlCategoria).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("indiceCategoria", -1));

        TestActivity test = Robolectric.buildActivity(TestActivity.class, started).setup().get();
        assertEquals("Historia y geografía", text(test, R.id.tvCategoria));
        Intent results = null;
        // Every third question is answered wrong, so questions 3, 6, 9 and 12 miss. After question
        // 7, hits read 7 - 2 = 5 and misses 2, and the run ends at 8 hits and 4 misses.
        for (int i = 1; i <= 12; i++) {
            assertEquals(i + "/12", text(test, R.id.tvProgreso));
            Button picked = answer(test, i % 3 != 0);
            assertEquals(i % 3 != 0 ? 0 : 1, picked.getTag());
            assertEquals(i - i / 3 + "", text(test, R.id.tvAciertos));
            assertEquals(i / 3 + "", text(test, R.id.tvFallos));
            results = next(test);
        }
        assertEquals(EstadisticasActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(8, results.getIntExtra("total_acertadas", -1));
        assertEquals(4, results.getIntExtra("total_falladas", -1));
        assertEquals(1, results.getIntExtra("indiceCategoria", -1));
        assertTrue(results.getStringExtra("tiempo_cronometro").matches("\\d\\d:\\d\\d"));
        assertTrue(test.isFinishing());
        // With vibration on, the shadow vibrator records a 500 ms vibration from the misses.
        assertEquals(500, shadowOf((Vibrator) test.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // the right answers' slots are emptied, leaving the four misses
        assertEquals(4, MainActivity.failedQuestions.stream().filter(q -> q != null).count());
    }

    /**
     * Both saved records use category index 4, whose name is asserted below.
     */
    private static Intent results(Class<?> screen, int hits, int misses, String time) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("total_acertadas", hits)
                .putExtra("total_falladas", misses).putExtra("tiempo_cronometro", time).putExtra("indiceCategoria", 4);
    }

    @Test
    public void resultsScreenSavesAndListsTheTopTen() {
        // Two results are saved in turn; the later one, with 9 hits and 01:30, heads the list.
        Robolectric.buildActivity(EstadisticasActivity.class, results(EstadisticasActivity.class, 7, 5, "02:10")).setup();
        EstadisticasActivity stats = Robolectric.buildActivity(EstadisticasActivity.class,
                results(EstadisticasActivity.class, 9, 3, "01:30")).setup().get();

        assertEquals("Deportes y juegos", text(stats, R.id.tvCategoria));
        assertEquals("9", text(stats, R.id.tvAciertos));
        assertEquals("3", text(stats, R.id.tvFallos));
        assertEquals("01:30", text(stats, R.id.tvCronometro));
        LinearLayout records = stats.findViewById(R.id.llRecords);
        // Ten rows exist while only two records are saved, and from row 2 on the result part is
        // GONE.
        assertEquals(10, records.getChildCount());
        View best = records.getChildAt(0);
        assertEquals("9", ((TextView) best.findViewById(R.id.tvAciertos)).getText().toString());
        assertEquals("01:30", ((TextView) best.findViewById(R.id.tvCronometro)).getText().toString());
        assertEquals(View.VISIBLE, best.findViewById(R.id.llResultado).getVisibility());
        // the new entry is animated, the older one is not
        assertEquals(1, shadowOf((View) best.findViewById(R.id.llResultado)).getAnimations().size());
        assertTrue(shadowOf((View) records.getChildAt(1).findViewById(R.id.llResultado)).getAnimations().isEmpty());
        assertEquals(View.GONE, records.getChildAt(2).findViewById(R.id.llResultado).getVisibility());

        // Going back finishes the results screen and sets refreshOnResume, so the main screen
        // reloads its records.
        stats.onClickVolver(null);
        assertTrue(stats.isFinishing());
        assertTrue(MainActivity.refreshOnResume);
    }

    @Test
    public void missesAreReviewedUntilNoneIsLeft() {
        // Takes category 5's questions, keeps the first three, and inserts a null at index 1 as a
        // slot for a question answered right.
        ArrayList<Question> questions = QuizDao.getQuestions(5, app);
        MainActivity.failedQuestions = new ArrayList<>(questions.subList(0, 3));
        MainActivity.failedQuestions.add(1, null);
        EstadisticasActivity stats = Robolectric.buildActivity(EstadisticasActivity.class,
                results(EstadisticasActivity.class, 9, 3, "01:00")).setup().get();
        // Starting the review drops the null, leaving the three questions.
        stats.onClickRepasarFallos(null);
        Intent review = shadowOf(stats).getNextStartedActivity();
        assertEquals(3, MainActivity.failedQuestions.size());

        TestFalladasActivity test = Robolectric.buildActivity(TestFalladasActivity.class, review).setup().get();
        // One right and two wrong answers give 1 hit and 2 misses, so a second review covers only
        // those two, starting at "1/2".
        answer(test, true);
        next(test);
        answer(test, false);
        next(test);
        answer(test, false);
        assertEquals("3/3", text(test, R.id.tvProgreso));
        Intent results = next(test);
        assertEquals(EstadisticasFalladasActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(1, results.getIntExtra("total_acertadas", -1));
        assertEquals(2, results.getIntExtra("total_falladas", -1));

        EstadisticasFalladasActivity again = Robolectric.buildActivity(EstadisticasFalladasActivity.class, results).setup().get();
        assertEquals("2", text(again, R.id.tvFallos));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btRepasarFallos).getVisibility());
        again.onClickRepasarFallos(null);
        Intent secondReview = shadowOf(again).getNextStartedActivity();
        assertEquals(TestFalladasActivity.class.getName(), secondReview.getComponent().getClassName());
        TestFalladasActivity second = Robolectric.buildActivity(TestFalladasActivity.class, secondReview).setup().get();
        assertEquals("1/2", text(second, R.id.tvProgreso));
    }

    @Test
    public void recreatedQuizKeepsItsState() {
        // Category index 6 is used for both recreation tests.
        Intent intent = new Intent(app, TestActivity.class).putExtra("indiceCategoria", 6);
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
        TestActivity test = controller.get();
        String question = text(test, R.id.tvPregunta);
        Button wrong = answer(test, false);
        String wrongText = wrong.getText().toString();

        // recreate goes through the save-and-restore path: the question, progress, counts, the
        // enabled "next" button and both answer highlights must return.
        TestActivity recreated = controller.recreate().get();
        assertEquals(question, text(recreated, R.id.tvPregunta));
        assertEquals("1/12", text(recreated, R.id.tvProgreso));
        assertEquals("0", text(recreated, R.id.tvAciertos));
        assertEquals("1", text(recreated, R.id.tvFallos));
        assertTrue(recreated.findViewById(R.id.btSiguiente).isEnabled());
        int wrongLooks = 0, rightLooks = 0;
        for (int id : ANSWERS) {
            Button b = recreated.findViewById(id);
            if (b.getText().toString().equals(wrongText)) {
                assertEquals(1, b.getTag());
                // The wrong pick keeps its failed background as well as tag 1.
                assertEquals(R.drawable.boton_fallada, shadowOf(b.getBackground()).getCreatedFromResId());
                wrongLooks++;
            } else if (Integer.valueOf(2).equals(b.getTag())) {
                rightLooks++;
            }
        }
        assertEquals(1, wrongLooks);
        assertEquals(1, rightLooks);
    }

    /**
     * Taps "next" and recreates the screen, as a rotation does, while the old answers slide out, or, once they
     * are out, while the new ones slide in (the slide-out is played to its end by hand: the host runs a slide
     * whole when the looper idles).
     */
    private static <T extends Activity> T recreateDuringTheSlide(ActivityController<T> controller, boolean slidIn) {
        controller.get().findViewById(R.id.btSiguiente).performClick();
        if (slidIn) {
            // The first getTransformation call, at time 0, sets the animation's start; the call at
            // 500 ms then carries it to its end, provided it lasts 500 ms or less.
            Animation out = controller.get().findViewById(R.id.llRespuestas).getAnimation();
            out.getTransformation(0, new Transformation());
            out.getTransformation(500, new Transformation());
        }
        return controller.recreate().get();
    }

    /**
     * Answers three questions, recreating the screen while the first answered one slides out ("next" comes
     * back) and while the third slides in (its answers open).
     */
    private static void goesOnWhenRecreatedDuringTheSlide(ActivityController<?> controller, String of) {
        answer(controller.get(), true);
        Activity test = recreateDuringTheSlide(controller, false);
        assertEquals("1/" + of, text(test, R.id.tvProgreso));
        assertTrue(test.findViewById(R.id.btSiguiente).isEnabled());
        // Question 2 is answered wrong. The later recreation then falls while question 3 slides
        // in, and a right answer there brings hits to 2.
        next(test);
        answer(test, false);
        test = recreateDuringTheSlide(controller, true);
        assertEquals("3/" + of, text(test, R.id.tvProgreso));
        answer(test, true);
        assertEquals("2", text(test, R.id.tvAciertos));
        assertTrue(test.findViewById(R.id.btSiguiente).isEnabled());
    }

    @Test
    public void quizAndReviewGoOnWhenRecreatedDuringTheSlide() {
        Intent quiz = new Intent(app, TestActivity.class).putExtra("indiceCategoria", 6);
        goesOnWhenRecreatedDuringTheSlide(Robolectric.buildActivity(TestActivity.class, quiz).setup(), "12");
        // The review runs over three questions from category index 2, so its progress counts out
        // of 3.
        MainActivity.failedQuestions = new ArrayList<>(QuizDao.getQuestions(2, app).subList(0, 3));
        goesOnWhenRecreatedDuringTheSlide(Robolectric.buildActivity(TestFalladasActivity.class,
                new Intent(app, TestFalladasActivity.class)).setup(), "3");
    }
}
