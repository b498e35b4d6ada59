/*
 * Plays short game sound effects from one shared SoundPool. init must run first: it builds the
 * pool and random source once and loads nine raw sounds. The play methods then address those
 * sounds by fixed ids 1 to 9 that follow the load order, so reordering the loads changes which
 * sound each id plays.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import info.syviren.trivia.R;

import java.util.Random;

public abstract class SoundEffects {

    private static SoundPool soundPool;
    private static Context appContext;
    private static Random random;

    public static void init(Context context) {
        // Only the first call, or one made while the pool is null, keeps its context and builds a
        // new pool.
        if (appContext == null || soundPool == null) {
            appContext = context;
            // Both branches allow three sounds at once; the older constructor is deprecated, hence
            // the suppression.
            @SuppressWarnings("deprecation")
            SoundPool p = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    new SoundPool.Builder().setMaxStreams(3).build() :
                    new SoundPool(3, AudioManager.STREAM_MUSIC, 1);
            soundPool = p;

            random = new Random();
        }

        // Right answers
        soundPool.load(appContext, R.raw.right_answer_1, 1);
        soundPool.load(appContext, R.raw.right_answer_2, 1);
        soundPool.load(appContext, R.raw.right_answer_3, 1);

        // Wrong answers
        soundPool.load(appContext, R.raw.wrong_answer_1, 1);
        soundPool.load(appContext, R.raw.wrong_answer_2, 1);
        soundPool.load(appContext, R.raw.wrong_answer_3, 1);

        // Misc
        soundPool.load(appContext, R.raw.record, 1);
        soundPool.load(appContext, R.raw.swipe, 1);
        soundPool.load(appContext, R.raw.swipe_reverse, 1);
    }

    public static void playRandomRight() {
        // nextInt(3) yields 0 to 2, so ids 1 to 3 pick one right-answer sound at half volume, with
        // no loop and at normal rate.
        soundPool.play(1 + random.nextInt(3), .5f, .5f, 1, 0, 1);
    }

    public static void playSound(int resId){
        int id = -1;
        switch (resId){
            case R.raw.right_answer_1:
                id = 1;
                break;
            case R.raw.right_answer_2:
                id = 2;
                break;
            case R.raw.right_answer_3:
                id = 3;
                break;

            case R.raw.wrong_answer_1:
                id = 4;
                break;
            case R.raw.wrong_answer_2:
                id = 5;
                break;
            case R.raw.wrong_answer_3:
                id = 6;
                break;

            case R.raw.record:
                id = 7;
                break;

            case R.raw.swipe:
                id = 8;
                break;

            case R.raw.swipe_reverse:
                id = 9;
                break;
        }

        // A resId not listed above leaves id at -1.
        soundPool.play(id , .5f, .5f, 1, 0, 1);
    }

    public static void playRandomWrong() {
        // The same pattern shifted to ids 4 to 6, the wrong-answer sounds.
        soundPool.play(4 + random.nextInt(3), .5f, .5f, 1, 0, 1);
    }

}
