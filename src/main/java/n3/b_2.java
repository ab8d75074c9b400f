/*
 * Passes an exception to the uncaught-exception pre-handler that Thread exposes through
 * reflection, but only on API levels 26 and 27; on any other level u does nothing. k looks up that
 * Method and keeps the result. It holds null when the method is missing, is not public static, or
 * the lookup throws.
 */
package n3;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import m3.a0_2;

import v2.g_2;

public final class b_2 extends v2.a_2 implements a0_2 {
    /**
     * Volatile so that a Method stored by one thread is seen by the others; until then, k treats
     * the self reference as not yet looked up.
     */
    private volatile Object _preHandler;

    public b_2() {
        super(a0_2.a);
        this._preHandler = this;
    }

    // The field holds this object until the reflective lookup has run once
    private final Method k() {
        Method method;
        Object obj = this._preHandler;
        if (obj != this) {
            return (Method) obj;
        }
        try {
            method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
            if (!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
                method = null;
            }
        } catch (Throwable unused) {
            method = null;
        }
        // null is stored as well, so a failed lookup is never retried on later calls.
        this._preHandler = method;
        return method;
    }

    @Override
    public void u(g_2 context, final Throwable exception) throws IllegalAccessException, InvocationTargetException {
        // Runs only when SDK_INT is 26 or 27; on 25 or 28 the exception is not forwarded.
        if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
            Method method = k();
            Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
            // The method is static, so the receiver is null; any result that is not an
            // UncaughtExceptionHandler is ignored.
            Object invoke = method != null ? method.invoke(null, new Object[0]) : null;
            if (invoke instanceof Thread.UncaughtExceptionHandler) {
                uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) invoke;
            }
            if (uncaughtExceptionHandler != null) {
                // Passes the current thread along with the exception.
                uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
