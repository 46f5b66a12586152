/*
 * Key that can stand for a narrower kind of a base key, with a cast function to pick out matching
 * elements.
 */
package coroutine;

import kotlin.jvm.functions.Function1;

import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;

public abstract class ContextKey implements CoroutineContext.Key {
    private final Function1 safeCast;
    private final CoroutineContext.Key topmostKey;

    public ContextKey(CoroutineContext.Key baseKey, Function1 safeCast) {
        checkNotNullParameter(baseKey, "baseKey");
        checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Chains collapse to the root: if A is built on plain key K and B is built on A, B's
        // topmostKey is K, so B.isSubKeyOf(K) is true but B.isSubKeyOf(A) is false.
        topmostKey = (baseKey instanceof ContextKey) ? ((ContextKey)baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key key) {
        checkNotNullParameter(key, "key");
        return (key == this) || (topmostKey == key);
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        checkNotNullParameter(element, "element");
        return (CoroutineContext.Element)safeCast.invoke(element);
    }
}
