/*
 * Shows the results of a finished test. It reads hits, misses, elapsed time and category index
 * from the launching intent, saves them as a new Record through QuizDao on first creation, and
 * lists that category's top ten records with the new one animated. It sets
 * MainActivity.refreshOnResume so the menu rebuilds its category cards when shown again. The
 * review button removes null entries from MainActivity.failedQuestions and hands the category
 * index to TestFalladasActivity.
 */
package info.syviren.trivia.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.audio.BackgroundMusic;
import app.audio.SoundEffects;

import app.settings.Settings;

import info.syviren.trivia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import trivia.db.QuizDao;
import trivia.model.Record;

public class EstadisticasActivity extends AppCompatActivity{
    private int indiceCategoria;

    /**
     * Each remove(null) drops the first null and returns true, so the empty-bodied loop repeats
     * until no null remains before the review starts; finish() keeps this results screen off the
     * back stack.
     */
    private void go2TestFalladas(){
        //limpiamos la lista de nulos
        while(MainActivity.failedQuestions.remove(null));
        Intent intent = new Intent(this, TestFalladasActivity.class);
        intent.putExtra("indiceCategoria", this.indiceCategoria);
        startActivity(intent);
        finish();
    }

    public void onClickRepasarFallos(View v){
        this.go2TestFalladas();
    }

    public void onClickVolver(View v){
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estadisticas);
        // Set first thing so that MainActivity, on its next onResume, rebuilds its category cards
        // and shows any best record saved here.
        MainActivity.refreshOnResume = true;
        //recuperamos parámetros
        Intent intent = getIntent();
        int totalAcertadas = intent.getIntExtra("total_acertadas", 0);
        int totalFalladas = intent.getIntExtra("total_falladas", 0);
        // Falls back to -1 when the extra is absent; the value indexes the category-name array
        // below, so the caller must pass an index inside that array.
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

        //cronómetro
        TextView tvCronometro = (TextView) this.findViewById(R.id.tvCronometro);
        tvCronometro.setTypeface(mFont);
        tvCronometro.setText(tiempoCronometro);

        //top
        TextView tvTop10 = (TextView) this.findViewById(R.id.tvTop10);
        tvTop10.setTypeface(mFont);

        //ocultamos el botón para repasar las falladas si no las hay
        Button btRepasarFallos = (Button) this.findViewById(R.id.btRepasarFallos);
        // With zero misses there is nothing to review, so the button is set to GONE and takes no
        // space in the layout.
        if(totalFalladas == 0) btRepasarFallos.setVisibility(View.GONE);

        //creamos record
        Record r = new Record();
        r.setCategoryId(this.indiceCategoria);
        r.setHits(totalAcertadas);
        r.setMisses(totalFalladas);
        // The date is stored as day-month-year text, e.g. day 5 of month 3 becomes 05-03 followed
        // by the four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String currentDateandTime = sdf.format(new Date());
        r.setDate(currentDateandTime);
        r.setTime(tiempoCronometro);
        // id stays -1 when savedInstanceState is non-null, i.e. the activity was recreated and the
        // record was already saved, so no second row is written and the record sound is skipped.
        int id = -1;
        //si se cerró la app mientras estaba en este activity, no guarda de nuevo el registro porque ya está metido
        if(savedInstanceState == null){
            id = QuizDao.saveRecord(r, this);
        }

        //sonido nuevo récord (ajustes)
        if(Settings.isSoundEnabled() && id != -1) SoundEffects.playSound(R.raw.record);

        //recuperamos record para la categoria
        ArrayList<Record> records = QuizDao.getRecords(this.indiceCategoria, this);
        //recuperamos el contenedor de los récords
        LinearLayout llRecords = (LinearLayout) this.findViewById(R.id.llRecords);
        //añadir las 10 entradas del top
        for(int i=0; i<10; i++){
            // Ten rows are built on every pass; when fewer records exist, positions past
            // records.size() use a blank Record. With 3 records, rows 4 to 10 are blank, and their
            // boxes are not switched to VISIBLE because their time is null.
            r = new Record();
            if(i < records.size()) r = records.get(i);

            // Inflated with no parent; the finished row is attached to llRecords at the end of the
            // loop.
            View recordEntry = this.getLayoutInflater().inflate(R.layout.record, null);
            LinearLayout llResultado = (LinearLayout) recordEntry.findViewById(R.id.llResultado);
            LinearLayout llCronometro = (LinearLayout) recordEntry.findViewById(R.id.llCronometro);
            TextView tvFecha = (TextView) recordEntry.findViewById(R.id.tvFecha);

            //si tiene tiempo, mostramos todos los cuadros
            if(r.getTime() != null){
                llResultado.setVisibility(View.VISIBLE);
                llCronometro.setVisibility(View.VISIBLE);
                tvFecha.setVisibility(View.VISIBLE);
            }

            //posición
            TextView tvPosicion = (TextView) recordEntry.findViewById(R.id.tvPosicion);
            tvPosicion.setTypeface(mFont);
            // Positions are 1-based: i = 0 shows 1 and i = 9 shows 10.
            tvPosicion.setText((i + 1) + "");

            //aciertos
            TextView tvAciertos = (TextView) recordEntry.findViewById(R.id.tvAciertos);
            tvAciertos.setTypeface(mFont);
            tvAciertos.setText(r.getHits() + "");

            //fallos
            TextView tvFallos = (TextView) recordEntry.findViewById(R.id.tvFallos);
            tvFallos.setTypeface(mFont);
            tvFallos.setText(r.getMisses() + "");

            //cronómetro
            TextView tvTime = (TextView) recordEntry.findViewById(R.id.tvCronometro);
            tvTime.setTypeface(mFont);
            tvTime.setText(r.getTime());

            //fecha
            tvFecha.setTypeface(mFont);
            tvFecha.setText(r.getDate());

            //si es el récord recién guardado, hacemos una animación
            if(r.getId() == id){
                // Only the row whose id equals the one returned by saveRecord blinks; each of the
                // three views gets its own Animation instance from the same resource.
                Animation an = AnimationUtils.loadAnimation(this, R.anim.record_fade_out_in);
                llResultado.startAnimation(an);

                Animation an2 = AnimationUtils.loadAnimation(this, R.anim.record_fade_out_in);
                llCronometro.startAnimation(an2);

                Animation an3 = AnimationUtils.loadAnimation(this, R.anim.record_fade_out_in);
                tvFecha.startAnimation(an3);
            }
            //una vez montado, añadimos la entrada al contenedor
            llRecords.addView(recordEntry);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Music fades out whenever this screen is paused, and only if the user has music enabled.
        if(Settings.isMusicEnabled()) BackgroundMusic.fadeOut();
    }

}
