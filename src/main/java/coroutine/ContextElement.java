/*
 * Base for context elements that carry a fixed key. getKey returns the key given at construction,
 * and get, plus, minusKey and fold all delegate to the CoroutineContext.Element default
 * implementations with this element as the receiver.
 */
package coroutine;

import kotlin.jvm.functions.Function2;

import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;

public abstract class ContextElement implements CoroutineContext.Element {
    /**
     * Non-null, checked in the constructor, and never reassigned.
     */
    private final CoroutineContext.Key key;

    public ContextElement(CoroutineContext.Key key) {
        checkNotNullParameter(key, "key");
        this.key = key;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

    @Override
    public CoroutineContext.Key getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public Object fold(Object initial, Function2 operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }
}
