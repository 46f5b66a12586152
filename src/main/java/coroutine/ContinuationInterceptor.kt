/*
 * Defines the context element that wraps continuations, stored under its companion Key so a lookup
 * with that Key returns it.
 */
package coroutine

interface ContinuationInterceptor : CoroutineContext.Element {

    companion object Key : CoroutineContext.Key<ContinuationInterceptor>

    /**
     * A ContextKey matches only when it is a sub-key of this key and tryCast accepts this element;
     * minusKey applies the same test.
     */
    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        @Suppress("UNCHECKED_CAST")
        return when (key) {
            is ContextKey ->
                if (key.isSubKeyOf(this.key)) key.tryCast(this) as? E else null
            else -> if (Key === key) this as E else null
        }
    }

    fun interceptContinuation(continuation: Continuation): Continuation

    fun releaseInterceptedContinuation(continuation: Continuation)

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        return when (key) {
            is ContextKey ->
                if (key.isSubKeyOf(this.key) && key.tryCast(this) != null)
                    EmptyContext.INSTANCE
                else this
            else ->
                if (Key === key) EmptyContext.INSTANCE else this
        }
    }
}
