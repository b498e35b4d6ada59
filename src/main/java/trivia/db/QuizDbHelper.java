/*
 * Creates and seeds the quiz database: onCreate builds the records table and then the questions
 * table, which createQuestions fills from a CSV asset. onUpgrade drops and reloads only the
 * questions. The constructor stores its context in a static field so that createQuestions can open
 * the asset. xorString is the symmetric XOR step that QuizDao applies to decode question text.
 */
package trivia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class QuizDbHelper extends SQLiteOpenHelper {

    private static Context appContext;

    /**
     * Each new helper overwrites the static context, so asset reads use the most recently
     * constructed one.
     */
    public QuizDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);
        appContext = context;
    }
    private void createQuestions(SQLiteDatabase db){
        db.execSQL("CREATE TABLE preguntas " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pregunta TEXT, " +
                "respuesta_correcta TEXT," +
                "respuesta_erronea_1 TEXT," +
                "respuesta_erronea_2 TEXT," +
                "respuesta_erronea_3 TEXT," +
                "categoria INTEGER)");
        String linea, textoRespuestas, pregunta, respuestas[];
        int i, longitudPregunta, inicioRespuestas;
        // One ContentValues is reused for every line; all six keys are put again for each row, so
        // no value carries over.
        ContentValues values = new ContentValues();
        BufferedReader quizFile = null;
        try {
            quizFile = new BufferedReader(new InputStreamReader(appContext.getAssets().open("quiz_cifrado.csv")));
            while (null != (linea = quizFile.readLine())) {
                // Blank lines and lines starting with "//" are skipped.
                if ((linea.length() == 0) || (linea.substring(0, 2).equals("//")))
                    continue;
                i = linea.indexOf('#');
                // Each line starts with the question's length, then '#', the question, '#', and
                // five '#'-separated fields, and the length prefix lets the question itself
                // contain '#'. For "5#abcde#A#B#C#D#2": i = 1, the length is 5, pregunta is
                // substring(2, 7), and the answers start at 1 + 5 + 2 = 8.
                longitudPregunta = Integer.parseInt(linea.substring(0, i));
                pregunta = linea.substring(i + 1, i + longitudPregunta + 1);
                //Se salta el separador '#' que sigue a la pregunta.
                inicioRespuestas = i + longitudPregunta + 2;
                textoRespuestas = linea.substring(inicioRespuestas);
                // The fields are the correct answer, three wrong answers, then the category.
                respuestas = textoRespuestas.split("#");
                values.put("pregunta", pregunta);
                values.put("respuesta_correcta", respuestas[0]);
                values.put("respuesta_erronea_1", respuestas[1]);
                values.put("respuesta_erronea_2", respuestas[2]);
                values.put("respuesta_erronea_3", respuestas[3]);
                values.put("categoria", respuestas[4]);
                db.insert("preguntas", null, values);
            }
        } catch (IOException e) {

        } finally {
            // The reader is closed whether or not reading failed; a caught IOException leaves
            // whatever rows were already inserted.
            if (quizFile != null) try {
                quizFile.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Runs when the database file is first created; the records table is made before
     * createQuestions runs, so both tables exist afterward.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "categoria INTEGER, " +
                "aciertos INTEGER," +
                "fallos INTEGER," +
                "tiempo TEXT," +
                "fecha TEXT)");
        createQuestions(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Si se actualiza la base de datos se cargan de nuevo las preguntas; la tabla de records se conserva.
        db.execSQL("DROP TABLE preguntas");
        // The old table is dropped first because createQuestions issues a plain CREATE TABLE.
        createQuestions(db);
    }
    /**
     * XORs every char with key, so applying it twice with the same key gives back the input. With
     * key 3, 'A' (65) becomes 66, which is 'B'.
     */
    public static String xorString(String text, int key) {
        char chars[] = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key;
        }
        return String.valueOf(chars);
    }


}
