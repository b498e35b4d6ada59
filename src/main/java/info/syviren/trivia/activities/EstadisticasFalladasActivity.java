/*
 * Shows the results of a review of previously failed questions. It reads hits, misses, time and
 * category index from the intent and fills the category name and the two counters. A Record with
 * today's date is built but not saved; it only decides whether the record sound plays, which
 * happens when there were no misses. The review button strips nulls from
 * MainActivity.failedQuestions and starts TestFalladasActivity again for the same category.
 */
package info.syviren.trivia.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.audio.BackgroundMusic;
import app.audio.SoundEffects;

import app.settings.Settings;

import info.syviren.trivia.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import trivia.db.QuizDao;
import trivia.model.Record;

public class EstadisticasFalladasActivity extends AppCompatActivity {
    private int indiceCategoria;

    /**
     * Each remove(null) drops one null and returns true, so the loop ends once none are left; this
     * screen finishes so Back does not return to it.
     */
    public void onClickRepasarFallos(View v) {
        //limpiamos la lista de nulos
        while (MainActivity.failedQuestions.remove(null)) ;
        Intent intent = new Intent(this, TestFalladasActivity.class);
        intent.putExtra("indiceCategoria", this.indiceCategoria);
        startActivity(intent);
        finish();
    }

    public void onClickVolver(View v) {
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estadisticas_falladas);
        // Settings are reloaded before isSoundEnabled and isMusicEnabled are read further down.
        Settings.load();
        //recuperamos parámetros
        Intent intent = getIntent();
        int totalAcertadas = intent.getIntExtra("total_acertadas", 0);
        int totalFalladas = intent.getIntExtra("total_falladas", 0);
        // Defaults to -1 when missing; it indexes the category names below, so a valid index must
        // be passed.
        this.indiceCategoria = intent.getIntExtra("indiceCategoria", -1);
        String tiempoCronometro = intent.getStringExtra("tiempo_cronometro");

        //cargamos font para relojes
        Typeface mFont = Typeface.createFromAsset(this.getAssets(), "lcd.ttf");

        //categoria
        TextView tvCategoria = (TextView) this.findViewById(R.id.tvCategoria);
        String[] nombreCategorias = QuizDao.getCategories(this);
        tvCategoria.setText(nombreCategorias[this.indiceCategoria]);

        //total acertadas
        TextView tvTotalAcertadas = (TextView) this.findViewById(R.id.tvAciertos);
        tvTotalAcertadas.setTypeface(mFont);
        tvTotalAcertadas.setText(totalAcertadas + "");

        //total falladas
        TextView tvTotalFalladas = (TextView) this.findViewById(R.id.tvFallos);
        tvTotalFalladas.setTypeface(mFont);
        tvTotalFalladas.setText(totalFalladas + "");

        //resultado
        TextView tvResultado = (TextView) this.findViewById(R.id.tvResultado);
        tvResultado.setTypeface(mFont);

        //ocultamos el botón para repasar las falladas si no las hay
        Button btRepasarFallos = (Button) this.findViewById(R.id.btRepasarFallos);
        // No misses means nothing to review, so the button is removed from the layout.
        if (totalFalladas == 0) btRepasarFallos.setVisibility(View.GONE);

        //creamos record
        Record r = new Record();
        r.setCategoryId(this.indiceCategoria);

        r.setHits(totalAcertadas);
        r.setMisses(totalFalladas);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String currentDateandTime = sdf.format(new Date());
        r.setDate(currentDateandTime);
        r.setTime(tiempoCronometro);

        //sonido nuevo récord (ajustes)
        if (Settings.isSoundEnabled() && r.getMisses() == 0) {
            // The sound marks a perfect review: with 8 hits and 0 misses it plays, with a single
            // miss it does not.
            SoundEffects.playSound(R.raw.record);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Fades the music out on pause, but only while music is enabled.
        if (Settings.isMusicEnabled()) BackgroundMusic.fadeOut();
    }

}
