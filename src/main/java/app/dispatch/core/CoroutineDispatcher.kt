/*
 * Base class for coroutine dispatchers, installed in a context under the ContinuationInterceptor
 * key. Subclasses must implement dispatch and may narrow isDispatchNeeded. Interception wraps each
 * continuation in a DispatchedContinuation tied to this dispatcher. Release expects to get that
 * same wrapper back and calls release on it. limitedParallelism checks its argument and then
 * layers a LimitedDispatcher over this dispatcher.
 */
package app.dispatch.core

import app.dispatch.internal.DispatchChecks
import app.dispatch.internal.DispatchedContinuation
import app.dispatch.internal.LimitedDispatcher
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.AbstractCoroutineContextKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

public abstract class CoroutineDispatcher :
    AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
    /**
     * Defaults to true, so every resumption is dispatched unless a subclass says otherwise.
     */
    public open fun isDispatchNeeded(context: CoroutineContext): Boolean = true

    public abstract fun dispatch(context: CoroutineContext, block: Runnable)

    public open fun limitedParallelism(parallelism: Int): CoroutineDispatcher {
        DispatchChecks.checkParallelism(parallelism)
        return LimitedDispatcher(this, parallelism)
    }

    final override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        DispatchedContinuation(this, continuation)

    /**
     * The cast throws ClassCastException for any continuation not produced by
     * interceptContinuation above.
     */
    final override fun releaseInterceptedContinuation(continuation: Continuation<*>) {
        val dispatched = continuation as DispatchedContinuation<*>
        dispatched.release()
    }

    override fun toString(): String = "${this.classSimpleName}@$hexAddress"

    /**
     * With this polymorphic key, context[CoroutineDispatcher] returns the interceptor only when it
     * is a CoroutineDispatcher; otherwise the as? lambda yields null.
     */
    @OptIn(ExperimentalStdlibApi::class)
    public companion object Key :
        AbstractCoroutineContextKey<ContinuationInterceptor, CoroutineDispatcher>(
            ContinuationInterceptor, { it as? CoroutineDispatcher }
        )
}
