package app.quabelio;

import android.os.Build;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * Coroutine exception handler that, on API 26 and 27 only, forwards an uncaught exception to the
 * platform's uncaught-exception pre-handler before normal handling.
 */
public final class UncaughtPreHandlerFix extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {
    // holds this until the lookup has run, then the found method or null
    private volatile Object preHandlerGetter = this;

    public UncaughtPreHandlerFix() {
        super(CoroutineExceptionHandler.Key);
    }

    private Method findPreHandler() {
        Object method = this.preHandlerGetter;
        if (method != this) {
            return (Method) method;
        }
        try {
            Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is usable, because it is invoked with a null receiver
            // and no arguments.
            method = Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers()) ? declaredMethod : null;
        } catch (Throwable ignored) {
            method = null;
        }
        this.preHandlerGetter = method;
        return (Method) method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        // only API levels 26 and 27 need the pre-handler to be called
        // Outside API 26 and 27 nothing is done and the exception is left to the normal handlers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Method getter = findPreHandler();
            Object preHandler;
            try {
                if (getter != null) {
                    preHandler = getter.invoke(null);
                } else {
                    preHandler = null;
                }
            } catch (ReflectiveOperationException e) {
                // a failing reflective call counts as no pre-handler
                preHandler = null;
            }
            // A result of any other type, or null, is ignored rather than cast.
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = preHandler instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) preHandler : null;
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
