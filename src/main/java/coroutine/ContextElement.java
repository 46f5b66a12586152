package coroutine;

import functions.Operation;

import static runtime.Checks.requireNamed;

/**
 * Every context operation delegates to the shared element helpers, so subclasses only need to
 * supply the key.
 */
public abstract class ContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key key;

    public ContextElement(CoroutineContext.Key key) {
        requireNamed(key, "key");
        this.key = key;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.ElementHelpers.get(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.ElementHelpers.plus(this, context);
    }

    @Override
    public CoroutineContext.Key getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.ElementHelpers.minusKey(this, key);
    }

    @Override
    public Object fold(Object obj, Operation operation) {
        return CoroutineContext.Element.ElementHelpers.fold(this, obj, operation);
    }
}
