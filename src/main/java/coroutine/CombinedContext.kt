/*
 * Stores a coroutine context as a left-leaning chain of nodes, each holding one element, with
 * older elements to the left. Lookups and removals walk from the newest element leftwards. fold
 * visits elements oldest first. Equality compares sizes and then looks up each element of one
 * chain in the other.
 */
package coroutine

import java.io.Serializable

class CombinedContext(
        private val left: CoroutineContext,
        private val element: CoroutineContext.Element
) : CoroutineContext, Serializable {
    override operator fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var cur = this
        while (true) {
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // A match in this node's own element leaves just the left side, and when the left side
        // collapses to nothing only the element remains.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === EmptyContext.INSTANCE -> element
            else -> CombinedContext(newLeft, element)
        }
    }
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R) : R =
            operation(left.fold(initial, operation), element)

    private fun hasElement(element: CoroutineContext.Element): Boolean = this[element.key] == element

    private tailrec fun containsAll(context: CombinedContext): Boolean {
        if (!hasElement(context.element)) return false
        val next = context.left

        if (next is CombinedContext) return containsAll(next)
        return hasElement(next as CoroutineContext.Element)
    }

    /**
     * A node holds at least two elements, and each nested node on the left adds one, so a chain of
     * A, B and C gives 3.
     */
    private val size: Int
        get() {
            var cur = this
            var size = 2
            while (true) {
                cur = cur.left as? CombinedContext ?: return size
                size++
            }
        }

    override fun equals(other: Any?): Boolean =
            this === other || other is CombinedContext && other.size == size && other.containsAll(this)

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    /**
     * Folding oldest first prints a chain of A and B as [A, B].
     */
    override fun toString(): String = "[" + fold("") { acc, element ->
        if (acc.isEmpty()) element.toString() else "$acc, $element"
    } + "]"
}
