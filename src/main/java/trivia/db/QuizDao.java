/*
 * Static data access for the quiz: questions and score records live in one SQLite database that
 * openDatabase opens lazily through QuizDbHelper and keeps in a static field shared by every
 * method. Each public method opens the database first, so callers need no setup beyond passing a
 * Context. Questions are read twelve at a time in random order with their text XOR-decoded.
 * Records are kept per category and capped at ten by saveRecord, which combines countRecords,
 * getWorstRecord, insertRecord and deleteRecord.
 */
package trivia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import info.syviren.trivia.R;

import java.util.ArrayList;

import trivia.model.Question;
import trivia.model.Record;

public abstract class QuizDao {

    /**
     * Null until the first openDatabase call, then reused by every later call in the process.
     */
    private static SQLiteDatabase database;
    private static String[] categories;

    /**
     * Loads the category names from resources only on the first call; later calls return the same
     * cached array and ignore the context passed in.
     */
    public static String[] getCategories(Context context) {
        if (categories == null) {
            categories = context.getResources().getStringArray(R.array.categorias);
        }
        return categories;
    }

    /**
     * Removes one record by primary key; saveRecord calls it with the id from getWorstRecord after
     * the replacement row is inserted.
     */
    private static void deleteRecord(int id, Context appContext) {
        openDatabase(appContext);
        database.execSQL("delete from records where _id = " + id);
    }

    /**
     * Picks the weakest record in a category: fewest hits first, then, among equal hits, the
     * greatest time string. Returns null when the category has no rows. Only id, category, hits
     * and time are filled, which are the fields saveRecord compares and deletes by.
     */
    private static Record getWorstRecord(int categoryId, Context appContext) {
        openDatabase(appContext);
        Cursor c = database.rawQuery("select _id, categoria, aciertos, fallos, tiempo, fecha from records where categoria = " + categoryId + " order by aciertos asc, tiempo desc limit 1", null);
        if (c.moveToFirst()) {
            Record record = new Record();
            record.setId(c.getInt(0));
            record.setCategoryId(c.getInt(1));
            record.setHits(c.getInt(2));
            record.setTime(c.getString(4));
            c.close();
            return record;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Returns up to twelve questions in random order, or null rather than an empty list when no
     * row matches.
     */
    public static ArrayList<Question> getQuestions(int categoryId, Context appContext) {
        openDatabase(appContext);
        Cursor c;
        ArrayList<Question> questions;
        Question question;

        // A categoryId of 6 drops the where clause, so the twelve questions are drawn from all
        // categories.
        if (categoryId == 6)
            c = database.rawQuery("select _id, pregunta, respuesta_correcta, respuesta_erronea_1, respuesta_erronea_2, respuesta_erronea_3, categoria from preguntas order by random() limit 12", null);
        else
            c = database.rawQuery("select _id, pregunta, respuesta_correcta, respuesta_erronea_1, respuesta_erronea_2, respuesta_erronea_3, categoria from preguntas where categoria = " + categoryId + " order by random() limit 12", null);
        if (c.moveToFirst()) {
            // Capacity 12 matches the query's limit.
            questions = new ArrayList<Question>(12);
            do {
                question = new Question();
                question.setId(c.getInt(0));
                // Category is read from the row, so in the mixed query each question keeps its own
                // category.
                question.setCategoryId(c.getInt(6));
                String toDecode = c.getString(1);
                // Only the question text is decoded; answers are read as stored. The key is the
                // text's length mod 10 plus 1, so it ranges from 1 to 10, and because XOR keeps
                // the length it matches the key used to encode. A 23-character text gives key 23 %
                // 10 + 1 = 4.
                String decoded = QuizDbHelper.xorString(toDecode, toDecode.length() % 10 + 1);
                question.setQuestionText(decoded);
                question.setCorrectAnswer(c.getString(2));
                question.setWrongAnswer1(c.getString(3));
                question.setWrongAnswer2(c.getString(4));
                question.setWrongAnswer3(c.getString(5));
                questions.add(question);
            } while (c.moveToNext());
            c.close();
            return questions;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Unlike getWorstRecord, this never returns null: with no rows in the category it returns a
     * fresh Record left unfilled. Rows are ordered by most hits, then by the smallest time string.
     */
    public static Record getBestRecord(int categoryId, Context appContext) {
        openDatabase(appContext);
        Record record = new Record();
        Cursor c = database.rawQuery("select _id, categoria, aciertos, fallos, tiempo, fecha from records where categoria = " + categoryId + " order by aciertos desc, tiempo asc limit 1", null);
        if (c.moveToFirst()) {
            record.setId(c.getInt(0));
            record.setCategoryId(c.getInt(1));
            record.setHits(c.getInt(2));
            record.setMisses(c.getInt(3));
            record.setTime(c.getString(4));
            record.setDate(c.getString(5));
        }
        c.close();
        return record;
    }

    /**
     * Returns every record in the category best first (most hits, then smallest time), or null
     * when there are none.
     */
    public static ArrayList<Record> getRecords(int categoryId, Context appContext) {
        openDatabase(appContext);
        ArrayList<Record> records = null;
        Cursor c = database.rawQuery("select _id, categoria, aciertos, fallos, tiempo, fecha from records where categoria = " + categoryId + " order by aciertos desc, tiempo asc", null);
        if (c.moveToFirst()) {
            records = new ArrayList<Record>();
            do {
                records.add(new Record(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getString(4), c.getString(5)));
            } while (c.moveToNext());
        }
        c.close();
        return records;
    }

    /**
     * The helper's onCreate builds and fills both tables the first time the file is created; after
     * that the same open database serves every call.
     */
    private static void openDatabase(Context appContext) {
        if (database == null)
            database = new QuizDbHelper(appContext, "dbQuiz.db", null, 1).getReadableDatabase();
    }

    /**
     * Inserts with bound parameters, then reads the largest _id in the record's category as the
     * new row's id. Returns -1 only if that query yields no row; the finally block closes the
     * cursor on both returns.
     */
    private static int insertRecord(Record record, Context appContext) {
        openDatabase(appContext);
        database.execSQL("insert into records (" +
                "categoria, " +
                "aciertos, " +
                "fallos, " +
                "tiempo, " +
                "fecha) values (?,?,?,?,?)",
                new Object[]{
                        record.getCategoryId(),
                        record.getHits(),
                        record.getMisses(),
                        record.getTime(),
                        record.getDate()});
        Cursor c = database.rawQuery("select max(_id) from records where categoria = " + record.getCategoryId(), null);
        try {
            if (c.moveToFirst())
                return c.getInt(0);
            else
                return -1;
        } finally {
            c.close();
        }
    }
    //Metodo para guardar una record. Lo guarda si puede. El objeto record enviado como parámetro debe estar completo.
    //Basicamente tendremos máximo 10 records por categoría. Caso de que un record sea mejor que el peor guardado se borrará éste último.

    public static int saveRecord(Record record, Context appContext) {
        openDatabase(appContext);
        // A time string longer than five characters is rejected before any counting, returning -1
        // just like a record that doesn't qualify.
        if (record.getTime().length() > 5)
            return -1;                                                       //Si el tiempo es mayor que 99.59, no merece la pena guardarlo.
        if (countRecords(record.getCategoryId(), appContext) < 10)       //Caso mas sencillo. No llegamos a 10. Podemos guardarlo.
            return insertRecord(record, appContext);
        else {                                                           //Caso mas complicado, tenemos 10. Tenemos que mirar si el nuevo es mejor que el peor guardado.
            // Ten or more rows exist in this category here, so getWorstRecord finds one and
            // worstRecord is non-null.
            Record worstRecord = getWorstRecord(record.getCategoryId(), appContext);
            // A new record wins on more hits, or on equal hits with a time string that sorts
            // earlier. Times compare as strings: "09.50" beats "10.20" because '0' < '1'. Equal
            // hits and an equal time keep the old record and return -1.
            if ((record.getHits() > worstRecord.getHits()) ||
                    ((record.getHits() == worstRecord.getHits()) && (record.getTime().compareTo(worstRecord.getTime()) < 0))) {
                int id;
                // The insert happens before the delete, so the category briefly holds eleven rows;
                // the returned id is the new row's.
                id = insertRecord(record, appContext);
                deleteRecord(worstRecord.getId(), appContext);
                return id;
            } else return -1;
        }

    }

    /**
     * Counts the rows for the category; the finally block closes the cursor, and 0 is returned if
     * no row comes back.
     */
    private static int countRecords(int categoryId, Context appContext) {
        openDatabase(appContext);
        Cursor c = database.rawQuery("select count(_id) from records where categoria = " + categoryId, null);
        try {
            if (c.moveToFirst())
                return c.getInt(0);
            else
                return 0;
        } finally {
            c.close();
        }
    }

}
