/*
 * Builds the main-thread dispatcher by wrapping a Handler on the main looper in
 * HandlerMainDispatcher. Any exception during construction leaves the dispatcher null.
 * createHandler chooses how to make an asynchronous Handler from the API level. On API 28 and
 * later it calls the static createAsync. Earlier versions use the three-argument constructor, and
 * a plain Handler is returned when that constructor is missing or async is false.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException

@Volatile
private var choreographer: Choreographer? = null

/**
 * runCatching turns any failure into null, so readers of mainDispatcher must handle its absence.
 */
@JvmField
internal val mainDispatcher: MainDispatcherBase? = runCatching {
    HandlerMainDispatcher(createHandler(Looper.getMainLooper(), true))
}.getOrNull()

@Throws(
    IllegalAccessException::class,
    InstantiationException::class,
    NoSuchMethodException::class,
    InvocationTargetException::class
)
fun createHandler(looper: Looper, async: Boolean): Handler {
    if (!async) {
        return Handler(looper)
    }

    val constructor: Constructor<Handler>

    val asyncMethod =
        if (Build.VERSION.SDK_INT >= 28) {
            Handler::class.java.getDeclaredMethod(
                "createAsync",
                Looper::class.java,
            )
        } else {
            constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType
                )
            } catch (ignored: NoSuchMethodException) {
                return Handler(looper)
            }
            // The arguments are the looper, no callback, and true for the async flag.
            return constructor.newInstance(looper, null, true)
        }

    // createAsync is static, so it is invoked with a null receiver.
    return asyncMethod.invoke(null, looper) as Handler
}
