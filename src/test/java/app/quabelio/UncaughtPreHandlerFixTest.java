/*
 * Tests UncaughtPreHandlerFix by finding it in the list of platform exception handlers that
 * kotlinx.coroutines builds. The test reads and sets the fix's private preHandlerGetter field by
 * reflection and fakes the API level through Build.VERSION.SDK_INT. The finally block restores the
 * real level so that later tests see it.
 */
package app.quabelio;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Build;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.internal.CoroutineExceptionHandlerImplKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UncaughtPreHandlerFixTest {

    /**
     * Set by the returned handler, so the test can see which exception reached it.
     */
    private static Throwable handed;

    /** Stands for the platform's Thread.getUncaughtExceptionPreHandler, which the JVM lacks. */
    public static Thread.UncaughtExceptionHandler getUncaughtExceptionPreHandler() {
        return (thread, exception) -> handed = exception;
    }

    @Test
    public void coroutinesFindItAndOnlyApi26And27LookForThePreHandler() throws Exception {
        UncaughtPreHandlerFix fix = (UncaughtPreHandlerFix) CoroutineExceptionHandlerImplKt.getPlatformExceptionHandlers()
                .stream().filter(h -> h instanceof UncaughtPreHandlerFix).findFirst().get();
        RuntimeException failure = new RuntimeException("failed in a coroutine");

        // At the host's default level, no lookup runs: preHandlerGetter still holds the fix object
        // itself, which marks it as not yet looked up.
        fix.handleException(EmptyCoroutineContext.INSTANCE, failure);
        assertSame(fix, ReflectionHelpers.getField(fix, "preHandlerGetter"));

        int sdk = Build.VERSION.SDK_INT;
        // Faking API 27 sends handleException down the lookup path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            // the JVM's Thread has no pre-handler: the lookup runs, finds none and lets the exception be
            fix.handleException(EmptyCoroutineContext.INSTANCE, failure);
            assertNull(ReflectionHelpers.getField(fix, "preHandlerGetter"));
            // where the platform has one, the exception is handed to it
            UncaughtPreHandlerFix withPreHandler = new UncaughtPreHandlerFix();
            // Placing a Method in the field skips the lookup, so handleException calls this
            // class's static getter and passes the exception to the handler it returns.
            ReflectionHelpers.setField(withPreHandler, "preHandlerGetter",
                    UncaughtPreHandlerFixTest.class.getMethod("getUncaughtExceptionPreHandler"));
            withPreHandler.handleException(EmptyCoroutineContext.INSTANCE, failure);
            assertSame(failure, handed);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
