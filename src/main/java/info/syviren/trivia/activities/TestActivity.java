/*
 * Runs a twelve-question quiz round for one category. onCreate loads the questions into
 * MainActivity.failedQuestions, a static list shared with MainActivity, and each loaded question
 * shows its four answers shuffled across the buttons. A tap in onClickRespuesta scores the answer,
 * marks the buttons with a background and a tag, and locks the answers. onClickSiguiente slides
 * the answer block out and back in, loads the next question between the two animations, and
 * reopens the answers when the slide-in ends. After the twelfth answer the chronometer stops, and
 * the next tap opens statistics. Button tags record each button's look, which onSaveInstanceState
 * saves and onCreate replays through setAnswerStyle.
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
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nvanbenschoten.motion.ParallaxImageView;

import java.util.ArrayList;
import java.util.Random;

import info.syviren.trivia.R;
import trivia.model.Question;
import app.audio.BackgroundMusic;
import app.audio.SoundEffects;
import trivia.db.QuizDao;
import app.settings.Settings;

public class TestActivity extends androidx.appcompat.app.AppCompatActivity {

    private LinearLayout answersLayout;
    private Button answerButton1, answerButton2, answerButton3, answerButton4, nextButton;
    private TextView questionText, categoryText, progressText, hitsText, missesText;
    private Chronometer chronometer;
    private ProgressBar progressBar;
    private Question currentQuestion;
    private ParallaxImageView panoramaImageView;
    /**
     * Category picked by the caller; it selects the questions, the category label and the question
     * background, and it is passed on to the statistics screen.
     */
    private int categoryIndex;
    /**
     * questionIndex counts the questions loaded so far, so while a question is shown it is that
     * question's 1-based number; hits and misses are the round's score shown in the counters.
     */
    private int questionIndex = 0, hits = 0, misses = 0;
    /**
     * Gates answer taps: true while the current question is unanswered, false from the first tap
     * until the next question has finished sliding in.
     */
    private boolean answersEnabled = true;

    private void updateCounters() {
        hitsText.setText("" + hits);
        missesText.setText("" + misses);
    }

    private void startGame() {
        loadQuestion();
        updateCounters();
    }

    /**
     * Reads from the shared static list that onCreate fills. When that list is null, MainActivity
     * is started and this one finished, and the get that follows throws NullPointerException,
     * which the catch turns into another finish and a null return.
     */
    private Question getQuestion(int index) {

        // If no failed questions, start Main Activity and finish this one
        if (MainActivity.failedQuestions == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

        try

        {
            return MainActivity.failedQuestions.get(index);
        } catch(NullPointerException e) {
            finish(); // Cerrar esta actividad al salir de ella y ahorrar memoria
            return null;
        }
    }

    private void openStatistics() {

        // Hands the round's score, the chronometer's displayed text and the category to the
        // statistics screen; finishing here keeps the back button from returning to this round.
        Intent intent = new Intent(this, EstadisticasActivity.class);

        intent.putExtra("total_acertadas", hits);
        intent.putExtra("total_falladas", misses);
        intent.putExtra("tiempo_cronometro", chronometer.getText().toString());
        intent.putExtra("indiceCategoria", categoryIndex);

        startActivity(intent);
        finish(); // Cerrar esta actividad al salir de ella y ahorrar memoria
    }

    private void loadQuestion() {

        // getQuestion runs before the increment, so the first call reads index 0 and the progress
        // text then shows 1/12.
        currentQuestion = getQuestion(questionIndex);
        questionIndex++;
        progressText.setText(questionIndex + "/12");
        questionText.setText(currentQuestion.getQuestionText());

        // Randomize answers
        Random random = new Random();
        ArrayList<String> randomizedAnswers = new ArrayList<String>();

        randomizedAnswers.add(currentQuestion.getCorrectAnswer());
        randomizedAnswers.add(currentQuestion.getWrongAnswer1());
        randomizedAnswers.add(currentQuestion.getWrongAnswer2());
        randomizedAnswers.add(currentQuestion.getWrongAnswer3());

        // Each button takes a random entry out of a list that shrinks from 4 to 1, so all 24
        // orders are equally likely; for example nextInt(4) = 1 gives button 1 the first wrong
        // answer and leaves three entries for nextInt(3).
        answerButton1.setText(randomizedAnswers.remove(random.nextInt(randomizedAnswers.size())));
        answerButton2.setText(randomizedAnswers.remove(random.nextInt(randomizedAnswers.size())));
        answerButton3.setText(randomizedAnswers.remove(random.nextInt(randomizedAnswers.size())));
        answerButton4.setText(randomizedAnswers.remove(random.nextInt(randomizedAnswers.size())));

    }

    /**
     * Replays a saved look after recreation. -1, the default when no look was saved, leaves the
     * button untouched; 0 and 1 set the plain correct or wrong background instead of the
     * transition; any other value restarts the shake. The same number goes back into the tag, so a
     * later save sees it again.
     */
    private void setAnswerStyle(TextView tv, int answerStyle) {
        if(answerStyle != -1) {
            Integer tag;
            if(answerStyle == 0) {
                tv.setBackgroundResource(R.drawable.boton_acertada);
                tag = 0;
            } else if(answerStyle == 1) {
                tv.setBackgroundResource(R.drawable.boton_fallada);
                tag = 1;
            } else {
                tv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                tag = 2;
            }
            tv.setTag(tag);
        }
    }

    /**
     * Only the first tap on a question counts, since answersEnabled is set false at the end and
     * stays false until the next question has slid in.
     */
    public void onClickRespuesta(View v) {
        if(answersEnabled)

        {
            // questionIndex already counts the shown question, so 12 means the last one is being
            // answered; the chronometer stops here rather than when statistics open.
            if (questionIndex == 12) {
                nextButton.setText(R.string.resultados);
                chronometer.stop();
            }

            // Integer division: answering question 5 sets 5 * 100 / 12 = 41, and question 12 sets
            // 100.
            progressBar.setProgress(questionIndex * 100 / 12);

            TextView selectedAnswer = (TextView) v;

            if (selectedAnswer.getText().equals(currentQuestion.getCorrectAnswer())) // Respuesta correcta
            {
                if (Settings.isSoundEnabled()) SoundEffects.playRandomRight();

                // The tag records the look for onSaveInstanceState; 0 matches the correct style in
                // setAnswerStyle.
                selectedAnswer.setTag(0);
                selectedAnswer.setBackgroundResource(R.drawable.color_transition_acertada);
                // The cast relies on the drawable set just above being a transition drawable; the
                // 300 ms transition fades from its first layer to its second.
                TransitionDrawable drawable = (TransitionDrawable) selectedAnswer.getBackground();
                drawable.startTransition(300);
                hits++;
                // Setting the slot to null instead of removing it keeps each later question at the
                // index that questionIndex - 1 will read.
                MainActivity.failedQuestions.set(questionIndex - 1, null); // Eliminar si se ha acertado
            } else // Respuesta incorrecta
            {

                if (Settings.isVibrationEnabled()) // Vibración en respuesta incorrecta si existe en Settings
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);

                if (Settings.isSoundEnabled()) SoundEffects.playRandomWrong();

                selectedAnswer.setTag(1);
                selectedAnswer.setBackgroundResource(R.drawable.color_transition_fallada);
                TransitionDrawable drawable = (TransitionDrawable) selectedAnswer.getBackground();
                drawable.startTransition(300);

                // The wrong pick gets tag 1, and the button holding the correct answer is shaken
                // and tagged 2, so both looks survive a save.
                if (answerButton1.getText().equals(currentQuestion.getCorrectAnswer())) {
                    answerButton1.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    answerButton1.setTag(2);
                } else if (answerButton2.getText().equals(currentQuestion.getCorrectAnswer())) {
                    answerButton2.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    answerButton2.setTag(2);
                } else if (answerButton3.getText().equals(currentQuestion.getCorrectAnswer())) {
                    answerButton3.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    answerButton3.setTag(2);
                }
                else if (answerButton4.getText().equals(currentQuestion.getCorrectAnswer())) {
                    answerButton4.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    answerButton4.setTag(2);
                }

                misses++;
            }

            // From here the next button is the way forward; answers stay locked until the slide-in
            // started by onClickSiguiente ends.
            nextButton.setEnabled(true);
            updateCounters();
            answersEnabled = false;
        }
    }

    public void onClickSiguiente(View view) {

        // Disabled first so a second tap can't start another slide while this one runs.
        nextButton.setEnabled(false);

        // The answer block slides 2000 px to the right over 500 ms and returns from the same
        // offset; fillAfter keeps it at its end position between the two animations.
        TranslateAnimation animOutRight = new TranslateAnimation(0, 2000, 0, 0);
        animOutRight.setDuration(500);
        animOutRight.setFillAfter(true);

        TranslateAnimation animInLeft = new TranslateAnimation(2000, 0, 0, 0);
        animInLeft.setDuration(500);
        animInLeft.setFillAfter(true);

        animOutRight.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            // Runs when the block is off screen: it clears backgrounds, tags and shakes so no look
            // carries into the next question, then starts the slide-in.
            @Override
            public void onAnimationEnd(Animation arg0) {

                answerButton1.setBackgroundResource(R.drawable.boton_respuesta);
                answerButton2.setBackgroundResource(R.drawable.boton_respuesta);
                answerButton3.setBackgroundResource(R.drawable.boton_respuesta);
                answerButton4.setBackgroundResource(R.drawable.boton_respuesta);
                answerButton1.setTag(null);
                answerButton2.setTag(null);
                answerButton3.setTag(null);
                answerButton4.setTag(null);
                answerButton1.clearAnimation();
                answerButton2.clearAnimation();
                answerButton3.clearAnimation();
                answerButton4.clearAnimation();

                answersLayout.startAnimation(animInLeft);
                questionText.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));

                if (questionIndex < 12) {

                    loadQuestion();

                    if (Settings.isSoundEnabled()) SoundEffects.playSound(R.raw.swipe_reverse);
                }

            }
        });

        animInLeft.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // Answers reopen only once the new question has fully slid in.
                answersEnabled = true;
            }
        });

        // At 12 the last answer is already in, so this tap opens statistics instead of sliding.
        if (questionIndex < 12) {

            answersLayout.startAnimation(animOutRight);
            questionText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));

            if (Settings.isSoundEnabled()) SoundEffects.playSound(R.raw.swipe);
        } else {
            openStatistics();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        panoramaImageView = (ParallaxImageView) findViewById(R.id.panorama_image_view);

        answersLayout = (LinearLayout) findViewById(R.id.llRespuestas);
        answerButton1 = (Button) findViewById(R.id.btRespuesta1);
        answerButton2 = (Button) findViewById(R.id.btRespuesta2);
        answerButton3 = (Button) findViewById(R.id.btRespuesta3);
        answerButton4 = (Button) findViewById(R.id.btRespuesta4);

        answerButton1.setAllCaps(false);
        answerButton2.setAllCaps(false);
        answerButton3.setAllCaps(false);
        answerButton4.setAllCaps(false);

        questionText = (TextView) findViewById(R.id.tvPregunta);
        categoryText = (TextView) findViewById(R.id.tvCategoria);
        progressText = (TextView) findViewById(R.id.tvProgreso);
        hitsText = (TextView) findViewById(R.id.tvAciertos);
        missesText = (TextView) findViewById(R.id.tvFallos);

        chronometer = (Chronometer) findViewById(R.id.crCronometro);
        chronometer.setTypeface(MainActivity.lcdFont);
        missesText.setTypeface(MainActivity.lcdFont);
        hitsText.setTypeface(MainActivity.lcdFont);
        progressText.setTypeface(MainActivity.lcdFont);

        progressBar = (ProgressBar) findViewById(R.id.pbPreguntas);

        nextButton = (Button) findViewById(R.id.btSiguiente);
        nextButton.setEnabled(false);

        // With no extra the index is -1; the value indexes both the category names and the
        // background lookup below.
        categoryIndex = getIntent().getIntExtra("indiceCategoria", -1);

        categoryText.setText(QuizDao.getCategories(this)[categoryIndex]);

        // Set category's question box background
        questionText.setBackgroundResource(MainActivity.backgroundForCategory(categoryIndex));

        // A fresh start replaces the shared question list, while a recreation keeps the existing
        // list and restores everything else from the bundle.
        if (savedInstanceState == null) {
            MainActivity.failedQuestions = QuizDao.getQuestions(categoryIndex, this);

            if (Settings.isSoundEnabled()) {
                SoundEffects.init(this);
            }

            currentQuestion = new Question();

            // The chronometer counts from its base, which onSaveInstanceState saves so that a
            // recreated activity keeps the same timing.
            chronometer.start();

            startGame();

        } else {
            questionIndex = savedInstanceState.getInt("num_actual_pregunta");
            hits = savedInstanceState.getInt("total_acertadas");
            misses = savedInstanceState.getInt("total_falladas");
            answersEnabled = savedInstanceState.getBoolean("respuestas_habilitadas");
            // questionIndex was saved after its increment, so questionIndex - 1 is the question
            // that was on screen.
            currentQuestion = getQuestion(questionIndex - 1);
            questionText.setText((String)questionText.getTag());

            progressText.setText(questionIndex + "/12");
            progressBar.setProgress(savedInstanceState.getInt("progress_bar"));
            updateCounters();

            questionText.setText(savedInstanceState.getString("texto_pregunta"));

            answerButton1.setText(savedInstanceState.getString("texto_boton_1"));
            answerButton2.setText(savedInstanceState.getString("texto_boton_2"));
            answerButton3.setText(savedInstanceState.getString("texto_boton_3"));
            answerButton4.setText(savedInstanceState.getString("texto_boton_4"));
            // A missing key yields -1, which setAnswerStyle treats as no look.
            setAnswerStyle(answerButton1, savedInstanceState.getInt("aspecto_boton_1", -1));
            setAnswerStyle(answerButton2, savedInstanceState.getInt("aspecto_boton_2", -1));
            setAnswerStyle(answerButton3, savedInstanceState.getInt("aspecto_boton_3", -1));
            setAnswerStyle(answerButton4, savedInstanceState.getInt("aspecto_boton_4", -1));

            // The saved value already folds in an answered question, so a recreation in mid-slide
            // still leaves a way forward.
            nextButton.setEnabled(savedInstanceState.getBoolean("siguiente_habilitado"));

            // Once the 12th is answered the chronometer was stopped, so its saved text is shown
            // rather than resuming from its base, which would keep counting.
            if (questionIndex == 12 && !answersEnabled) {
                nextButton.setText(R.string.resultados);
                chronometer.setText(savedInstanceState.getString("texto_cronometro"));
            } else {
                chronometer.setBase(savedInstanceState.getLong("tiempo_cronometro"));
                chronometer.start();
            }
        }

        // When MainActivity holds an interstitial ad, it is shown on every creation, recreations
        // included.
        if(MainActivity.interstitialAd != null) MainActivity.interstitialAd.show(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The parallax view listens to sensors only while the activity is in the foreground;
        // onResume registers it again.
        panoramaImageView.unregisterSensorManager();
        // Music fades out when leaving and restarts in onResume, but only while the setting is on.
        if(Settings.isMusicEnabled()) BackgroundMusic.fadeOut();
    }

    @Override
    protected void onResume() {
        super.onResume();
        panoramaImageView.registerSensorManager();
        if(Settings.isMusicEnabled()) BackgroundMusic.play(this, R.raw.background);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current question, hits and misses
        outState.putInt("num_actual_pregunta", questionIndex);
        outState.putInt("total_acertadas", hits);
        outState.putInt("total_falladas", misses);
        // A slide to the next question locks both the answers and "next", and nothing unlocks them
        // after recreation: it is saved as the state it leads to, "next" open while the answered
        // question (the one with a look) is shown, the answers open once the new one is
        boolean answered = answerButton1.getTag() != null || answerButton2.getTag() != null
                || answerButton3.getTag() != null || answerButton4.getTag() != null;
        outState.putBoolean("respuestas_habilitadas", answersEnabled || !answered);

        // Save the answer buttons text
        outState.putString("texto_boton_1", answerButton1.getText().toString());
        outState.putString("texto_boton_2", answerButton2.getText().toString());
        outState.putString("texto_boton_3", answerButton3.getText().toString());
        outState.putString("texto_boton_4", answerButton4.getText().toString());

        // Save the question text
        outState.putString("texto_pregunta", questionText.getText().toString());

        // Save each answer's look: 0 = correct, 1 = wrong, 2 = correct one shaking
        if (answerButton1.getTag() != null) outState.putInt("aspecto_boton_1", (Integer)answerButton1.getTag());
        if (answerButton2.getTag() != null) outState.putInt("aspecto_boton_2", (Integer)answerButton2.getTag());
        if (answerButton3.getTag() != null) outState.putInt("aspecto_boton_3", (Integer)answerButton3.getTag());
        if (answerButton4.getTag() != null) outState.putInt("aspecto_boton_4", (Integer)answerButton4.getTag());

        // Save Next Button State
        outState.putBoolean("siguiente_habilitado", nextButton.isEnabled() || answered);

        // Save chronometer base; once the game has ended, save its text too
        outState.putLong("tiempo_cronometro", chronometer.getBase());
        // The bar's value is saved as is and restored directly, without being recomputed from
        // questionIndex.
        outState.putInt("progress_bar", progressBar.getProgress());

        // The text is saved only at question 12, and onCreate reads it only when that question was
        // also answered.
        if (questionIndex == 12)
            outState.putString("texto_cronometro", chronometer.getText().toString());
    }
}
