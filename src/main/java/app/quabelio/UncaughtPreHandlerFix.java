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
    private volatile Object _preHandler = this;

    public UncaughtPreHandlerFix() {
        super(CoroutineExceptionHandler.Key);
    }

    private Method findPreHandler() {
        Object method = this._preHandler;
        if (method != this) {
            return (Method) method;
        }
        try {
            boolean isAccessible = true;
            Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is usable, because it is invoked with a null receiver
            // and no arguments.
            if (!Modifier.isPublic(declaredMethod.getModifiers()) || !Modifier.isStatic(declaredMethod.getModifiers())) {
                isAccessible = false;
            }
            method = isAccessible ? declaredMethod : null;
        } catch (Throwable ignored) {
            method = null;
        }
        this._preHandler = method;
        return (Method) method;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        // only API levels 26 and 27 need the pre-handler to be called
        boolean isAffected = true;
        // Outside API 26 and 27 nothing is done and the exception is left to the normal handlers.
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
            isAffected = false;
        }
        if (isAffected) {
            Method findPreHandler = findPreHandler();
            Object invoke;
            try {
                if (findPreHandler != null) {
                    invoke = findPreHandler.invoke(null, new Object[0]);
                } else {
                    invoke = null;
                }
            } catch (ReflectiveOperationException e) {
                // a failing reflective call counts as no pre-handler
                invoke = null;
            }
            // A result of any other type, or null, is ignored rather than cast.
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = invoke instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) invoke : null;
            if (uncaughtExceptionHandler != null) {
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
