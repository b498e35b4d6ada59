package app.quabelio;

import android.os.Build;

import h5.z_2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import r4.g_2;

/**
 * Coroutine exception handler that, on API 26 and 27 only, forwards an uncaught exception to the
 * platform's uncaught-exception pre-handler before normal handling.
 */
public final class UncaughtPreHandlerFix extends r4.a_2 implements z_2 {
    // holds this until the lookup has run, then the found method or null
    private volatile Object _preHandler = this;

    public UncaughtPreHandlerFix() {
        super(z_2.b);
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
    public void T(g_2 context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        // only API levels 26 and 27 need the pre-handler to be called
        boolean isAffected = true;
        // Outside API 26 and 27 nothing is done and the exception is left to the normal handlers.
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
            isAffected = false;
        }
        if (isAffected) {
            Method findPreHandler = findPreHandler();
            Object invoke;
            if (findPreHandler != null) {
                invoke = findPreHandler.invoke(null, new Object[0]);
            } else {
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
