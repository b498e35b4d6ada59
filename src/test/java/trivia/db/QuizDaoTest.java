/*
 * Robolectric tests of QuizDao and QuizDbHelper against the app's SQLite database. They check
 * three things: the records table keeps only the ten best results of a category, twelve questions
 * are drawn per game, and a version upgrade reloads the questions but keeps the records. Helpers
 * build records for category 2 and read tables directly to check what the DAO returned.
 */
package trivia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.syviren.trivia.Host;

import trivia.model.Question;
import trivia.model.Record;

@RunWith(RobolectricTestRunner.class)
public class QuizDaoTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.prepare();
    }

    private int save(int hits, String time) {
        // Hits and misses always add up to 12, and every record goes to category 2.
        return QuizDao.saveRecord(new Record(0, 2, hits, 12 - hits, time, "01-01-2026"), app);
    }

    private static int count(SQLiteDatabase db, String table) {
        // count(*) always yields exactly one row, but the cursor must be moved onto it before
        // column 0 can be read.
        Cursor c = db.rawQuery("select count(*) from " + table, null);
        c.moveToFirst();
        return c.getInt(0);
    }

    @Test
    public void saveRecordKeepsTheTenBestOfACategory() {
        // The database starts empty, so this 12-hit save at "100:00" stores nothing. The size of
        // ten checked below confirms that.
        assertEquals(-1, save(12, "100:00"));
        for (int i = 0; i < 9; i++)
            assertTrue(save(6, "01:0" + i) > 0);
        // With 5 hits, the fewest so far, this becomes the tenth and worst record.
        int worst = save(5, "03:00");
        assertEquals(10, QuizDao.getRecords(2, app).size());

        // not better than the worst: neither more hits nor, with as many, a shorter time
        assertEquals(-1, save(5, "03:00"));
        assertEquals(-1, save(4, "00:10"));
        // as many hits in a shorter time replaces the worst
        int id = save(5, "02:00");
        ArrayList<Record> records = QuizDao.getRecords(2, app);
        assertEquals(10, records.size());
        // Records come back best first, so the newcomer with 5 hits ranks last, at index 9.
        assertEquals(id, records.get(9).getId());
        assertTrue(records.stream().noneMatch(r -> r.getId() == worst));
        // more hits replaces the worst too, and the best comes first
        id = save(11, "05:00");
        records = QuizDao.getRecords(2, app);
        assertEquals(10, records.size());
        assertEquals(id, records.get(0).getId());
        // Among the nine 6-hit records, ties are ordered by shorter time, so "01:00" follows the
        // 11-hit record.
        assertEquals("01:00", QuizDao.getRecords(2, app).get(1).getTime());
        assertEquals(11, QuizDao.getBestRecord(2, app).getHits());
    }

    private static int categoryOf(SQLiteDatabase db, Question q) {
        String text = q.getQuestionText();
        Cursor c = db.rawQuery("select categoria from preguntas where pregunta = ?",
                new String[]{QuizDbHelper.xorString(text, text.length() % 10 + 1)});
        c.moveToFirst();
        return c.getInt(0);
    }

    @Test
    public void getQuestionsDrawsTwelveReadableQuestions() {
        SQLiteDatabase db = new QuizDbHelper(app, "dbQuiz.db", null, 1).getReadableDatabase();
        ArrayList<Question> questions = QuizDao.getQuestions(3, app);
        assertEquals(12, questions.size());
        for (Question q : questions) {
            assertEquals(3, categoryOf(db, q));
            assertTrue(q.getQuestionText(), q.getQuestionText().matches("¿[\\p{L}\\d «».,'-]+\\?"));
            // Set.of throws on duplicate elements, so a repeated answer fails with an exception
            // rather than a smaller count.
            assertEquals(4, Set.of(q.getCorrectAnswer(), q.getWrongAnswer1(), q.getWrongAnswer2(), q.getWrongAnswer3()).size());
        }
        Set<Integer> categories = new HashSet<>();
        for (Question q : QuizDao.getQuestions(6, app))
            categories.add(categoryOf(db, q));
        assertTrue(categories.size() > 1);
    }

    @Test
    public void upgradeReloadsQuestionsAndKeepsRecords() {
        save(7, "01:00");
        SQLiteDatabase v1 = new QuizDbHelper(app, "dbQuiz.db", null, 1).getWritableDatabase();
        int questions = count(v1, "preguntas");
        assertTrue(questions >= 72);
        // Emptying the table first proves that the version 2 upgrade refills the questions rather
        // than leaving old rows in place.
        v1.execSQL("delete from preguntas");
        v1.close();

        SQLiteDatabase v2 = new QuizDbHelper(app, "dbQuiz.db", null, 2).getWritableDatabase();
        assertEquals(questions, count(v2, "preguntas"));
        assertEquals(1, count(v2, "records"));
    }
}
