/*
 * Runs a review quiz over the questions held in MainActivity.failedQuestions, a list shared with
 * MainActivity. Questions are shown in list order, with the four answers shuffled onto four
 * buttons. A tap on an answer scores it, colours the buttons and unlocks the next button. The next
 * button slides the answer row out, loads the following question while the row is off screen and
 * slides it back; after the last question it opens EstadisticasFalladasActivity with the hit and
 * failure counts. A correctly answered question has its slot in the shared list set to null, and
 * integer tags on the answer buttons record their look so that onSaveInstanceState and onCreate
 * can rebuild the screen after recreation.
 */
package info.syviren.trivia.activities;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;

import app.audio.BackgroundMusic;
import app.audio.SoundEffects;
import app.settings.Settings;
import info.syviren.trivia.R;
import trivia.model.Question;

public class TestFalladasActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Values stored as button tags and saved per button in the bundle: green for a pressed right
     * answer, red for a pressed wrong one, and a shake for the right answer revealed after a miss.
     * BOTON_NORMAL is never set as a tag; it only marks an untagged button on restore.
     */
    private static final int BOTON_ACERTADA = 0;
    private static final int BOTON_FALLADA = 1;
    private static final int BOTON_SOL = 2;
    private static final int BOTON_NORMAL = -1;
    private int totalQuestions = 0;
    /**
     * One-based number of the question on screen: loadNextQuestion reads index
     * currentQuestionNumber and then increments it, so the shown question sits at index
     * currentQuestionNumber - 1.
     */
    private int currentQuestionNumber = 0;
    private int hits = 0;
    private int failures = 0;
    private TextView progressText;
    private TextView questionText;
    private TextView hitsText;
    private TextView failuresText;
    private TextView resultText;
    private LinearLayout answersLayout;
    private Button answerButton1;
    private Button answerButton2;
    private Button answerButton3;
    private Button answerButton4;
    private Question currentQuestion;
    private ProgressBar progressBar;
    private Button nextButton;
    /**
     * Gate for onClickRespuesta: cleared once an answer is scored and set again only when the
     * slide-in animation ends, so taps made after answering or during the slide are ignored.
     */
    private boolean answersEnabled = true;
    /**
     * Passed through from the starting intent to the statistics screen; -1 when the intent lacks
     * it.
     */
    private int categoryIndex; // Índice de la categoría

    private void updateScoreTexts() {
        hitsText.setText("" + hits);
        failuresText.setText("" + failures);
    }

    /**
     * Fresh-start path from onCreate; SoundEffects is initialised only when sound is on, matching
     * every play call in this class, which checks the same setting.
     */
    private void startQuiz() {
        // Inicio de los efectos de sonido
        if (Settings.isSoundEnabled()) {
            SoundEffects.init(this);
        }
        // Número de preguntas falladadas
        totalQuestions = MainActivity.failedQuestions.size();
        // Cargar la primera pregunta y las respuestas
        currentQuestion = new Question();
        loadNextQuestion();
        updateScoreTexts();
    }

    private Question getQuestion(int currentQuestionNumber) {
        // finish does not stop this method: with a null list, MainActivity is started, then the
        // get below throws a NullPointerException, which is caught so that null is returned.
        if (MainActivity.failedQuestions == null) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
        try {
            return MainActivity.failedQuestions.get(currentQuestionNumber);
        } catch (NullPointerException npe) {
            finish();
            return null;
        }
    }

    /**
     * Ends the review: hits, failures and category travel as extras, and finish removes this
     * screen so back does not return to the finished quiz.
     */
    private void openStatistics() {
        Intent i = new Intent(this, EstadisticasFalladasActivity.class);
        i.putExtra("total_acertadas", hits);
        i.putExtra("total_falladas", failures);
        i.putExtra("indiceCategoria", categoryIndex);
        startActivity(i);
        finish();
    }

    private void loadNextQuestion() {
        // The index is read before the counter is incremented, so the first call shows index 0
        // with the text 1/N.
        currentQuestion = getQuestion(currentQuestionNumber);
        currentQuestionNumber++;
        progressText.setText(currentQuestionNumber + "/" + totalQuestions);
        questionText.setText(currentQuestion.getQuestionText());
        // Each pick removes a random index from a shrinking list of sizes 4, 3, 2 and 1, so every
        // answer lands on exactly one button; picks 2, 0, 1, 0 from [correct, w1, w2, w3] give w2,
        // correct, w3, w1.
        Random random = new Random();
        ArrayList<String> answers = new ArrayList<>();
        answers.add(currentQuestion.getCorrectAnswer());
        answers.add(currentQuestion.getWrongAnswer1());
        answers.add(currentQuestion.getWrongAnswer2());
        answers.add(currentQuestion.getWrongAnswer3());
        // Respuestas - random
        answerButton1.setText(answers.remove(random.nextInt(answers.size())));
        answerButton2.setText(answers.remove(random.nextInt(answers.size())));
        answerButton3.setText(answers.remove(random.nextInt(answers.size())));
        answerButton4.setText(answers.remove(random.nextInt(answers.size())));
    }

    /**
     * Rebuilds a button's look from a saved tag. It uses the plain drawables instead of the
     * transition ones, so there is no fade again after rotation. BOTON_NORMAL is the default
     * passed to getInt, so buttons saved without a tag stay unchanged.
     */
    private void restoreButtonState(Button button, int appearance) {
        if (appearance != BOTON_NORMAL) {
            int tag;
            if (appearance == BOTON_ACERTADA) {
                button.setBackgroundResource(R.drawable.boton_acertada_repaso);
                tag = BOTON_ACERTADA;
            } else if (appearance == BOTON_FALLADA) {
                button.setBackgroundResource(R.drawable.boton_fallada_repaso);
                tag = BOTON_FALLADA;
            } else {
                button.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                tag = BOTON_SOL;
            }
            button.setTag(tag);
        }
    }

    /**
     * Scores the tapped button by comparing its text with the correct answer string, so the
     * outcome depends on the shown text, not on which button holds it.
     */
    public void onClickRespuesta(View v) {

        if (answersEnabled) {

            // currentQuestionNumber already counts the shown question, so equality means this is
            // the last one and next will lead to the results.
            if (currentQuestionNumber == totalQuestions) {
                nextButton.setText(R.string.resultados);
            }

            // Answered fraction in integer percent: answering question 3 of 8 gives 300 / 8 = 37.
            progressBar.setProgress(currentQuestionNumber * 100 / totalQuestions);
            Button pressedButton = (Button) v;
            if (pressedButton.getText().equals(currentQuestion.getCorrectAnswer())) {
                if (Settings.isSoundEnabled()) {
                    SoundEffects.playRandomRight();
                }
                // Respuesta acertada. Actualizar el aspecto del botón.
                pressedButton.setTag(BOTON_ACERTADA);
                // The background fades to the new colour over 300 ms; the tag set above is what
                // gets saved, since the background itself is never written to the bundle.
                pressedButton.setBackgroundResource(R.drawable.color_transition_acertada_repaso);
                TransitionDrawable tdClickedButton = (TransitionDrawable) pressedButton.getBackground();
                tdClickedButton.startTransition(300);
                hits++;
                // Index currentQuestionNumber - 1 is the shown question; its slot is nulled rather
                // than removed, so later indices and totalQuestions stay valid for the rest of the
                // run.
                MainActivity.failedQuestions.set(currentQuestionNumber - 1, null);
            } else {
                if (Settings.isVibrationEnabled()) {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    vibrator.vibrate(500);
                }
                if (Settings.isSoundEnabled()) {
                    SoundEffects.playRandomWrong();
                }
                // Respuesta fallada. Actualizar el aspecto del botón.
                pressedButton.setTag(BOTON_FALLADA);
                pressedButton.setBackgroundResource(R.drawable.color_transition_fallada_repaso);
                TransitionDrawable tdClickedButton = (TransitionDrawable) pressedButton.getBackground();
                tdClickedButton.startTransition(300);
                // Comprobar cuál es la respuesta correcta, y actualizar el aspecto del botón.
                if (answerButton1.getText().equals(currentQuestion.getCorrectAnswer())) {
                    answerButton1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    answerButton1.setTag(BOTON_SOL);
                } else if (answerButton2.getText().equals(currentQuestion.getCorrectAnswer())) {
                    answerButton2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    answerButton2.setTag(BOTON_SOL);
                } else if (answerButton3.getText().equals(currentQuestion.getCorrectAnswer())) {
                    answerButton3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    answerButton3.setTag(BOTON_SOL);
                } else if (answerButton4.getText().equals(currentQuestion.getCorrectAnswer())) {
                    answerButton4.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    answerButton4.setTag(BOTON_SOL);
                }
                failures++;
            }
            // Next is unlocked and the answers are locked in the same step, so each question is
            // scored once.
            nextButton.setEnabled(true);
            updateScoreTexts();
            answersEnabled = false;

        }

    }

    public void onClickSiguiente(View v) {
        // Disabled first so a second tap cannot start the slide twice; only the next scored answer
        // enables it again.
        nextButton.setEnabled(false);

        /*
         * Botones -> posición inicial --> posición final
         */
        final TranslateAnimation answersStart = new TranslateAnimation(0, -2000, 0, 0);
        // The answer row slides 2000 pixels to the left and setFillAfter keeps it there until the
        // second animation brings it back in from the right.
        answersStart.setDuration(500);
        answersStart.setFillAfter(true);

        /*
         * Botones -> posición final --> posición inicial
         */
        final TranslateAnimation answersEnd = new TranslateAnimation(2000, 0, 0, 0);
        answersEnd.setDuration(500);
        answersEnd.setFillAfter(true);

        // Al finalizar la animación
        answersStart.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { /* Actualmente sin código */ }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Restablecer los colores y los tags de las respuestas
                answerButton1.setBackgroundResource(R.drawable.boton_respuesta_repaso);
                answerButton2.setBackgroundResource(R.drawable.boton_respuesta_repaso);
                answerButton3.setBackgroundResource(R.drawable.boton_respuesta_repaso);
                answerButton4.setBackgroundResource(R.drawable.boton_respuesta_repaso);
                answerButton1.setTag(null);
                answerButton2.setTag(null);
                answerButton3.setTag(null);
                answerButton4.setTag(null);

                // Restablecer las animaciones de los botones
                answerButton1.clearAnimation();
                answerButton2.clearAnimation();
                answerButton3.clearAnimation();
                answerButton4.clearAnimation();

                // Fin de la animación -> iniciar la "segunda parte"
                answersLayout.startAnimation(answersEnd);

                // Desvanecer la pregunta (la siguiente pregunta)
                questionText.startAnimation(
                        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out)
                );

                // Cargar la siguiente pregunta ...
                if (currentQuestionNumber < totalQuestions) {
                    loadNextQuestion();
                    // Sonido "deslizar segunda parte"
                    if (Settings.isSoundEnabled()) {
                        SoundEffects.playSound(R.raw.swipe_reverse);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { /* Actualmente sin código */ }
        });

        // Al finalizar "segunda parte" de la animación
        answersEnd.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { /* Actualmente sin código */ }

            // Answers open only once the row is back in place, reopening the gate closed in
            // onClickRespuesta.
            @Override
            public void onAnimationEnd(Animation animation) {
                // Habilitar las respuestas al finalizar la animación
                answersEnabled = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) { /* Actualmente sin código */ }
        });

        // Past the last question no animation runs; the statistics screen opens directly.
        if (currentQuestionNumber < totalQuestions) {
            answersLayout.startAnimation(answersStart);
            // Generar efecto desvanecer
            questionText.startAnimation(
                    AnimationUtils.loadAnimation(this, R.anim.fade_in)
            );
            // Sonido "deslizar primera parte"
            if (Settings.isSoundEnabled()) {
                SoundEffects.playSound(R.raw.swipe);
            }
        } else {
            openStatistics();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_falladas);

        // Views are bound before either branch below, since both fill them.
        answersLayout = findViewById(R.id.llRespuestas);
        answerButton1 = findViewById(R.id.btRespuesta1);
        answerButton2 = findViewById(R.id.btRespuesta2);
        answerButton3 = findViewById(R.id.btRespuesta3);
        answerButton4 = findViewById(R.id.btRespuesta4);
        answerButton1.setAllCaps(false);
        answerButton2.setAllCaps(false);
        answerButton3.setAllCaps(false);
        answerButton4.setAllCaps(false);
        questionText = findViewById(R.id.tvPregunta);
        progressText = findViewById(R.id.tvProgreso);
        resultText = findViewById(R.id.tvResultado);
        hitsText = findViewById(R.id.tvAciertos);
        failuresText = findViewById(R.id.tvFallos);

        resultText.setTypeface(MainActivity.lcdFont);
        failuresText.setTypeface(MainActivity.lcdFont);
        hitsText.setTypeface(MainActivity.lcdFont);

        progressText.setTypeface(MainActivity.lcdFont);
        progressBar = findViewById(R.id.pbPreguntas);
        nextButton = findViewById(R.id.btSiguiente);
        nextButton.setEnabled(false);

        // Defaults to -1 when the intent carries no category index.
        categoryIndex = getIntent().getIntExtra("indiceCategoria", -1);

        // Set on both paths, so the restore branch also uses the current list size; startQuiz sets
        // it again from the same list.
        totalQuestions = MainActivity.failedQuestions.size();

        // A null bundle means a fresh start; otherwise the screen is rebuilt from the keys written
        // in onSaveInstanceState.
        if (savedInstanceState == null) {
            startQuiz();
        } else {

            // Restablecer los datos (int)
            currentQuestionNumber = savedInstanceState.getInt("num_actual_pregunta");
            hits = savedInstanceState.getInt("total_acertadas");
            failures = savedInstanceState.getInt("total_falladas");

            // Habilitar/deshabilitar las respuestas
            answersEnabled = savedInstanceState.getBoolean("respuestas_habilitadas");

            // Restablecer la pregunta
            currentQuestion = getQuestion(currentQuestionNumber - 1);
            questionText.setText((String) questionText.getTag());
            // The saved counter already points past the shown question, as after loadNextQuestion,
            // so the progress text uses it unchanged.
            progressText.setText(currentQuestionNumber + "/" + totalQuestions);
            progressBar.setProgress(savedInstanceState.getInt("progress_bar"));

            // Actualizar el texto de las puntuaciones
            updateScoreTexts();

            // Restablecer el texto de la pregunta
            questionText.setText(savedInstanceState.getString("texto_pregunta"));

            // Restablecer el texto de las respuestas
            answerButton1.setText(savedInstanceState.getString("texto_boton_1"));
            // The saved button texts keep the shuffled order; loading the question again would
            // deal the answers anew.
            answerButton2.setText(savedInstanceState.getString("texto_boton_2"));
            answerButton3.setText(savedInstanceState.getString("texto_boton_3"));
            answerButton4.setText(savedInstanceState.getString("texto_boton_4"));

            // Restablecer la apariencia de los botones
            restoreButtonState(answerButton1, savedInstanceState.getInt("aspecto_boton_1", BOTON_NORMAL));
            restoreButtonState(answerButton2, savedInstanceState.getInt("aspecto_boton_2", BOTON_NORMAL));
            restoreButtonState(answerButton3, savedInstanceState.getInt("aspecto_boton_3", BOTON_NORMAL));
            restoreButtonState(answerButton4, savedInstanceState.getInt("aspecto_boton_4", BOTON_NORMAL));

            // Restablecer el texto del botón siguiente
            nextButton.setEnabled(savedInstanceState.getBoolean("siguiente_habilitado"));
            // Reapplies the results label set in onClickRespuesta when the last question had
            // already been answered.
            if (currentQuestionNumber == totalQuestions && !answersEnabled) {
                nextButton.setText(R.string.resultados);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Music fades on pause and restarts on resume, each only while the music setting is on.
        if (Settings.isMusicEnabled()) {
            BackgroundMusic.fadeOut();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Settings.isMusicEnabled()) {
            BackgroundMusic.play(this, R.raw.background);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Keys written here are the ones onCreate reads back in its restore branch.
        super.onSaveInstanceState(outState);

        // Guardar el estado (int)
        outState.putInt("num_actual_pregunta", currentQuestionNumber);
        outState.putInt("total_acertadas", hits);
        outState.putInt("total_falladas", failures);

        // Guardar el estado (boolean)
        // A slide to the next question locks both the answers and "next", and nothing unlocks them
        // after recreation: it is saved as the state it leads to, "next" open while the answered
        // question (the one with a look) is shown, the answers open once the new one is
        boolean answered = answerButton1.getTag() != null || answerButton2.getTag() != null
                || answerButton3.getTag() != null || answerButton4.getTag() != null;
        outState.putBoolean("respuestas_habilitadas", answersEnabled || !answered);

        // Guardar el texto de los botones
        outState.putString("texto_boton_1", answerButton1.getText().toString());
        outState.putString("texto_boton_2", answerButton2.getText().toString());
        outState.putString("texto_boton_3", answerButton3.getText().toString());
        outState.putString("texto_boton_4", answerButton4.getText().toString());

        // Guardar el texto de la pregunta
        outState.putString("texto_pregunta", questionText.getText().toString());

        // Guardar el estado de los botones
        if (answerButton1.getTag() != null) {
            // Only tagged buttons get a key, so an untagged one reads back as BOTON_NORMAL; the
            // Integer tag unboxes to int here.
            outState.putInt("aspecto_boton_1", (int) answerButton1.getTag());
        }
        if (answerButton2.getTag() != null) {
            outState.putInt("aspecto_boton_2", (int) answerButton2.getTag());
        }
        if (answerButton3.getTag() != null) {
            outState.putInt("aspecto_boton_3", (int) answerButton3.getTag());
        }
        if (answerButton4.getTag() != null) {
            outState.putInt("aspecto_boton_4", (int) answerButton4.getTag());
        }

        // Saved as open whenever a button still carries a tag, the counterpart of the answers flag
        // above.
        outState.putBoolean("siguiente_habilitado", nextButton.isEnabled() || answered);
        // Saved as the bar's value rather than recomputed, so it keeps showing the fraction at the
        // last answer.
        outState.putInt("progress_bar", progressBar.getProgress());

    }

}
