package info.syviren.trivia;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import trivia.db.QuizDao;

/**
 * What Robolectric, as the app's host, needs set before a test starts the app's screens.
 */
public final class Host {

    /**
     * Every setting here is static and outlives the test. Calling this again only sets the same
     * values.
     */
    public static void prepare() {
        // the database handle of an earlier test's application is not this one's
        ReflectionHelpers.setStaticField(QuizDao.class, "database", null);
        // the music's raw resource gets a length, as a device's decoder would give it
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // AsyncTasks run at once; their results arrive when the main looper is idled
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }
}
