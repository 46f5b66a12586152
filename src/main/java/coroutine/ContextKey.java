package coroutine;

import functions.SafeCast;

import static runtime.Checks.requireNamed;

public abstract class ContextKey implements CoroutineContext.Key {
    private final SafeCast safeCast;
    private final CoroutineContext.Key topmostKey;

    public ContextKey(CoroutineContext.Key baseKey, SafeCast safeCast) {
        requireNamed(baseKey, "baseKey");
        requireNamed(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Chains collapse here: a key built on another ContextKey takes that key's topmost key, so
        // this always holds the root.
        topmostKey = (baseKey instanceof ContextKey) ? ((ContextKey)baseKey).topmostKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key key) {
        requireNamed(key, "key");
        // Matches only this key or the root base key. Intermediate keys in the chain do not match.
        return (key == this) || (topmostKey == key);
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        requireNamed(element, "element");
        return (CoroutineContext.Element)safeCast.invoke(element);
    }
}
