/*
 * Main menu: builds one card per category from QuizDao, each with that category's best record, and
 * starts a test when a card is tapped. Static fields carry state between screens: the loaded
 * questions in failedQuestions, the LCD font, the chosen category, and refreshOnResume, which lets
 * the results screen ask for the cards to be rebuilt. StartupTask fills the cards shortly after
 * onCreate while touches are blocked; StartTestTask loads the category's questions off the UI
 * thread, then opens TestActivity. It also toggles music, sound and vibration, shows an animated
 * info dialog, loads a native banner and shows the shared interstitial on restart.
 */
package info.syviren.trivia.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.adload.AdLoadError;

import app.ads.AdManager;

import app.audio.BackgroundMusic;
import app.audio.SoundEffects;

import app.nativead.NativeBannerLoader;

import app.prompt.AppPrompt;

import app.settings.Settings;

import com.google.android.ads.nativetemplates.TemplateView;
import com.nvanbenschoten.motion.ParallaxImageView;

import info.syviren.trivia.R;

import java.util.ArrayList;

import trivia.db.QuizDao;
import trivia.model.Question;
import trivia.model.Record;

public class MainActivity extends AppCompatActivity {

    /**
     * Filled by StartTestTask with the chosen category's questions; the results screens later
     * strip its nulls before a review. Static so it is shared across activities.
     */
    public static ArrayList<Question> failedQuestions;
    public static Typeface lcdFont;
    /**
     * Static so StartTestTask's background and post-execute steps read the category stored by
     * onCategoryClicked.
     */
    private static int indiceCategoria;
    /**
     * Set to true by the results screen; onResume rebuilds the cards, then clears it.
     */
    public static boolean refreshOnResume = false;
    /**
     * Created by LoadingActivity; shown from onRestart only when it is not null.
     */
    public static AdManager interstitialAd;
    //layout inflater, lo necesitamos para inflar categorias
    private LayoutInflater layoutInflater;
    private ImageButton ibSonido, ibVibracion, ibMusic;
    //categorias
    private LinearLayout llCategorias;
    private ParallaxImageView mPanoramaImageView;
    private LinearLayout llAdContainer;
    //estado de la animación de info
    private int motionState = 0;

    /**
     * Empties llCategorias first, so a call from onResume replaces the cards instead of
     * duplicating them. For each index it fetches the best record and fills clock, hits and misses
     * only when that record has a time. Index 6 is inserted at position 0, so names for indices 0
     * to 6 end up ordered 6, 0, 1, 2, 3, 4, 5.
     */
    private void montaCategorias() {
        llCategorias.removeAllViews();
        //recuperamos los nombres de los temas
        String[] nombres = QuizDao.getCategories(this);
        //añadimos cada tema
        Record r;
        for (int i = 0; i < nombres.length; i++) {
            r = QuizDao.getBestRecord(i, this);
            //creamos la vista de la categoria con su record
            LinearLayout categoria = (LinearLayout) this.layoutInflater.inflate(R.layout.categoria, null, false);
            RelativeLayout rl = (RelativeLayout) categoria.findViewById(R.id.rlCategoria);
            TextView tvCategoria = (TextView) categoria.findViewById(R.id.tvCategoria);
            TextView tvCronometro = (TextView) categoria.findViewById(R.id.tvCronometro);
            TextView tvAciertos = (TextView) categoria.findViewById(R.id.tvAciertos);
            TextView tvFallos = (TextView) categoria.findViewById(R.id.tvFallos);

            // Copied to a final local so each click lambda keeps its own index.
            final int indice = i;
            //launch test when a category is clicked
            rl.setOnClickListener((View v) -> {
                onCategoryClicked(indice, v);
            });

            //si tiene récord de esa categoria lo ponemos en el texto
            if (r.getTime() != null) {
                tvCronometro.setText(r.getTime());
                tvAciertos.setText(r.getHits() + "");
                tvFallos.setText(r.getMisses() + "");
            }
            //le ponemos el lcd font
            tvCronometro.setTypeface(MainActivity.lcdFont);
            tvAciertos.setTypeface(MainActivity.lcdFont);
            tvFallos.setTypeface(MainActivity.lcdFont);
            //le ponemos el nombre de la categoria
            tvCategoria.setText(nombres[i]);
            //le ponemos el número del indice como tag
            categoria.setTag(i);
            //fondo
            rl.setBackgroundResource(backgroundForCategory(i));
            if (i == 6) {
                this.llCategorias.addView(categoria, 0);
            } else {
                this.llCategorias.addView(categoria);
            }
        }
    }

    /**
     * Indices 0 to 5 each get their own border drawable; any other value, including 6 or a
     * negative, falls to the all-categories border.
     */
    static public int backgroundForCategory(int category) {
        switch (category) {
            case 0:
                return R.drawable.borde_science_nature;
            case 1:
                return R.drawable.borde_history_geography;
            case 2:
                return R.drawable.borde_entertainment;
            case 3:
                return R.drawable.borde_art_literature;
            case 4:
                return R.drawable.borde_sports_games;
            case 5:
                return R.drawable.borde_general_culture;
            default:
                return R.drawable.borde_all_categories;
        }
    }


    /**
     * The index goes into the static field before the task starts, because the task reads it from
     * there rather than from a parameter.
     */
    private void onCategoryClicked(int i, View v) {
        MainActivity.indiceCategoria = i;
        new StartTestTask().execute();
    }

    /**
     * Opens the developer page with a VIEW intent, then closes the info dialog passed in.
     */
    private void go2Market(final Dialog d, View v) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
        } catch (ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
        }
        d.dismiss();
    }

    /**
     * Builds a browsable VIEW intent for the privacy policy page and dismisses the dialog after
     * launching it.
     */
    private void gotoPrivacyPolicy(final Dialog d, View v) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse("https://sites.google.com/view/exampledeveloper"));
        startActivity(intent);
        d.dismiss();
    }

    private void cargaCategorias() {
        new StartupTask().execute();
    }

    private void startBackgroundMusicInHandler() {
        BackgroundMusic.play(this, R.raw.background);
    }

    /**
     * The dialog cannot be cancelled, and its two link buttons start GONE; they appear only after
     * the rotation has run once on each of the three icons.
     */
    private void showInfo() {
        final Dialog d = new Dialog(this);
        //quitamos la barra de título
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.info);
        TextView tv = (TextView) d.findViewById(R.id.tvSyviRen);
        // The version suffix is appended to the name string here in code.
        tv.setText(getString(R.string.syviRen) + " 1.5");

        d.setCancelable(false);

        //cargar enlaces
        Button btMoreApps = (Button) d.findViewById(R.id.btMasApps);
        Button btPrivacyPolicy = (Button) d.findViewById(R.id.btPrivacyPolicy);
        btMoreApps.setVisibility(View.GONE);
        btPrivacyPolicy.setVisibility(View.GONE);
        btMoreApps.setOnClickListener((View v) -> {
            go2Market(d, v);
        });
        btPrivacyPolicy.setOnClickListener((View v) -> {
            gotoPrivacyPolicy(d, v);
        });

        //animación info
        ImageView ldPriorityLow = (ImageView) d.findViewById(R.id.ivPrioridadBaja);
        ImageView ldPriorityMedium = (ImageView) d.findViewById(R.id.ivPrioridadMedia);
        ImageView ldPriorityHigh = (ImageView) d.findViewById(R.id.ivPrioridadAlta);

        // One rotate Animation is reused for all three icons; its end listener moves the sequence
        // from one icon to the next.
        Animation rotate = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.rotate_anim);
        Animation fadein = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.fade_in_boton);

        //registramos el listener del acabado de la animación
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // State 0 to 1: the first icon finished, so spin the second. 1 to 2: spin the third. 2
            // back to 0: fade in and show both buttons, so a dialog opened later starts again at
            // the first icon.
            @Override
            public void onAnimationEnd(Animation animation) {
                //al acabar, llamamos de nuevo a la animación hasta ciclar una vez
                if (motionState == 0) {
                    motionState = 1;
                    ldPriorityLow.clearAnimation();
                    ldPriorityMedium.startAnimation(rotate);
                } else if (motionState == 1) {
                    motionState = 2;
                    ldPriorityMedium.clearAnimation();
                    ldPriorityHigh.startAnimation(rotate);
                } else {
                    motionState = 0;
                    ldPriorityHigh.clearAnimation();
                    btMoreApps.startAnimation(fadein);
                    btMoreApps.setVisibility(View.VISIBLE);
                    btPrivacyPolicy.startAnimation(fadein);
                    btPrivacyPolicy.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ldPriorityLow.startAnimation(rotate);

        //mostramos el dialogo
        try {
            // Any exception from show() is swallowed, so a dialog that cannot be displayed is
            // dropped without error.
            d.show();
        } catch (Exception e) {
            //si no puede enseñarse, no pasa nada
        }
    }

    private void loadNativeBanner() {
        //'wrapper' for the ad banner
        llAdContainer = (LinearLayout) findViewById(R.id.llAdContainer);
        NativeBannerLoader nativeBanner = new NativeBannerLoader(getString(R.string.admob_native_banner),
                (TemplateView) findViewById(R.id.banner_container),
                "Native banner",
                true);

        // On load, the container's first child is removed; on failure the container is emptied and
        // hidden. Either callback then nulls the field.
        nativeBanner.setListener(new NativeBannerLoader.Listener() {
            @Override
            public void onLoaded() {
                llAdContainer.removeViewAt(0);
                llAdContainer = null;
            }

            @Override
            public void onFailed(AdLoadError error) {
                //error callback
                llAdContainer.removeAllViews();
                llAdContainer.setVisibility(View.GONE);
                llAdContainer = null;
            }
        });

        //load the ad
        nativeBanner.load(this);
    }

    /************************************************************/
    /**** OnClick Handlers ***************************************/
    /************************************************************/
    public void onClickMasApps(View v) {
        showInfo();
    }

    /**
     * Flips the stored music flag and its icon. Turning music on sets the volume to 30 percent
     * before playing; turning it off fades out.
     */
    public void onClickMusica(View v) {
        if (Settings.isMusicEnabled()) {
            ((ImageButton) v).setImageResource(R.drawable.ic_music_off);
            Settings.setMusicEnabled(this, false);
            //para
            BackgroundMusic.fadeOut();
        } else {
            ((ImageButton) v).setImageResource(R.drawable.ic_music_on);
            Settings.setMusicEnabled(this, true);
            //empieza
            BackgroundMusic.setVolumePercent(30);
            BackgroundMusic.play(this, R.raw.background);
        }
    }

    /**
     * Only the stored flag and the icon change; StartTestTask checks this flag before initializing
     * sound effects.
     */
    public void onClickSonido(View v) {
        if (Settings.isSoundEnabled()) {
            ((ImageButton) v).setImageResource(R.drawable.ic_volume_off_black_36dp);
            Settings.setSoundEnabled(this, false);
        } else {
            ((ImageButton) v).setImageResource(R.drawable.ic_volume_up_black_36dp);
            Settings.setSoundEnabled(this, true);
        }
    }

    /**
     * Flips the stored vibration flag and swaps the icon to match.
     */
    public void onClickVibracion(View v) {
        if (Settings.isVibrationEnabled()) {
            ((ImageButton) v).setImageResource(R.drawable.ic_vibration_off);
            Settings.setVibrationEnabled(this, false);
        } else {
            ((ImageButton) v).setImageResource(R.drawable.ic_vibration_on);
            Settings.setVibrationEnabled(this, true);
        }
    }

    /************************************************************/
    /**** END OnClick Handlers ***********************************/
    /************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        this.layoutInflater = LayoutInflater.from(this);

        // Settings must be initialized before the icon choices below read them.
        Settings.init(this);

        //cargamos font para relojes
        lcdFont = Typeface.createFromAsset(this.getAssets(), "lcd.ttf");

        //cargamos contenedor categorias
        this.llCategorias = (LinearLayout) this.findViewById(R.id.llCategorias);
        //botones de ajustes
        ibSonido = (ImageButton) this.findViewById(R.id.ibSonido);
        ibVibracion = (ImageButton) this.findViewById(R.id.ibVibracion);
        ibMusic = (ImageButton) this.findViewById(R.id.ibMusic);
        //cargamos iconos de sonido y vibración
        ibSonido.setImageResource(Settings.isSoundEnabled() ? R.drawable.ic_volume_up_black_36dp : R.drawable.ic_volume_off_black_36dp);
        ibVibracion.setImageResource(Settings.isVibrationEnabled() ? R.drawable.ic_vibration_on : R.drawable.ic_vibration_off);
        mPanoramaImageView = (ParallaxImageView) this.findViewById(R.id.panorama_image_view);

        //cargar categorias, 200 milis de delay
        new Handler().postDelayed(this::cargaCategorias, 200);

        // The category cards do not exist yet here; cargaCategorias runs from the 200 ms delayed
        // post above, after the prompt and banner calls.
        new AppPrompt(this).show(getSupportFragmentManager(), 2, 3, 5);

        //load native banner
        loadNativeBanner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //matamos música
        if (Settings.isMusicEnabled()) BackgroundMusic.fadeOut();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Shows the shared interstitial each time this activity returns from being stopped, e.g.
        // after coming back from a test or results screen.
        if (interstitialAd != null) interstitialAd.show(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registerSensorManager in onResume, so the parallax image listens to sensors
        // only between resume and pause.
        mPanoramaImageView.unregisterSensorManager();
        if (Settings.isMusicEnabled()) BackgroundMusic.fadeOut();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPanoramaImageView.registerSensorManager();
        // Set by the results screen, so a new best record appears on the card without restarting
        // the activity.
        if (refreshOnResume) {
            //recargamos categorias, porque nos han enviado desde la pantalla de estadisticas
            montaCategorias();
            refreshOnResume = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Music starts 500 ms after onStart at 30 percent volume; the music icon is set from the
        // stored flag in both branches.
        if (Settings.isMusicEnabled()) {
            ibMusic.setImageResource(R.drawable.ic_music_on);
            BackgroundMusic.setVolumePercent(30);
            new Handler().postDelayed(this::startBackgroundMusicInHandler, 500);

        } else {
            ibMusic.setImageResource(R.drawable.ic_music_off);
        }
    }

    /**********************************************************************************************/
    /* Tareas asincronas **************************************************************************/
    /**********************************************************************************************/

    private class StartupTask extends AsyncTask {

        RelativeLayout rlLoading;

        /**
         * The background step does nothing; the task adds a loading view to the category container
         * and blocks touches until onPostExecute builds the cards and undoes both.
         */
        @Override
        protected void onPreExecute() {
            //inflamos el loading
            rlLoading = (RelativeLayout) layoutInflater.inflate(R.layout.loading, null, false);
            //mostramos la barra de progreso
            llCategorias.addView(rlLoading);
            //bloqueamos la pantalla
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        protected Object doInBackground(Object... arg0) {
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            montaCategorias();
            //quitamos la barra de progreso
            llCategorias.removeView(rlLoading);
            //desbloqueamos la pantalla
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

    }

    private class StartTestTask extends AsyncTask {

        ProgressDialog pd;

        /**
         * The progress dialog is created through runOnUiThread, so pd can still be null when
         * onPostExecute runs.
         */
        @Override
        protected void onPreExecute() {
            //progressdialog
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd = new ProgressDialog(MainActivity.this);
                    pd.setMessage(getString(R.string.cargandoPreguntas));
                    pd.show();
                }
            });
        }

        /**
         * Runs off the UI thread: it stores the category's questions in the static
         * failedQuestions, which the later screens share, and initializes sound effects only when
         * sound is enabled.
         */
        @Override
        protected Object doInBackground(Object... params) {
            //cargamos las preguntas de la categoria
            failedQuestions = QuizDao.getQuestions(indiceCategoria, getApplicationContext());

            if (Settings.isSoundEnabled()) SoundEffects.init(MainActivity.this);

            return null;
        }

        /**
         * Starts TestActivity with the category index, then dismisses the progress dialog if it
         * exists and is showing.
         */
        @Override
        protected void onPostExecute(Object o) {
            //nos vamos a la otra activity
            Intent intent = new Intent(MainActivity.this, TestActivity.class);
            intent.putExtra("indiceCategoria", indiceCategoria);
            startActivity(intent);

            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }
}
