/*
 * Declares the keyed element set behind coroutines: get looks up by key, minusKey drops one key,
 * fold visits elements, and a single Element is its own one-entry context.
 */
package coroutine

interface CoroutineContext {

    operator fun plus(context: CoroutineContext): CoroutineContext {
        return if (context === EmptyContext.INSTANCE) this else context.fold(this) { acc, element ->
            val removed = acc.minusKey(element.key)
            if (removed === EmptyContext.INSTANCE) element
            else {
                // Keeps the interceptor last so that it is found quickly
                val interceptor = removed[ContinuationInterceptor]
                if (interceptor == null) CombinedContext(removed, element)
                else {
                    val left = removed.minusKey(ContinuationInterceptor)
                    // When nothing else is left, the result is the element followed by the
                    // interceptor.
                    if (left === EmptyContext.INSTANCE) CombinedContext(element, interceptor)
                    else CombinedContext(CombinedContext(left, element), interceptor)
                }
            }
        }
    }

    interface Key<E : Element>

    operator fun <E : Element> get(key: Key<E>): E?

    fun minusKey(key: Key<*>): CoroutineContext

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    interface Element : CoroutineContext {

        val key: Key<*>

        @Suppress("UNCHECKED_CAST")
        override operator fun <E : Element> get(key: Key<E>): E? =
            if (this.key == key) this as E else null

        override fun <R> fold(initial: R, operation: (R, Element) -> R): R = operation(initial, this)

        override fun minusKey(key: Key<*>): CoroutineContext = if (this.key == key) EmptyContext.INSTANCE else this
    }
}
