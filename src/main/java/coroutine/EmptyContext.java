/*
 * Singleton context with no elements: lookups return null, plus returns the other context
 * unchanged, minusKey returns itself, and fold returns the initial value without calling the
 * operation.
 */
package coroutine;

import kotlin.jvm.functions.Function2;

import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;

import java.io.Serializable;

public final class EmptyContext implements CoroutineContext, Serializable  {
    public static final EmptyContext INSTANCE;

    public Element get(Key key) {
        checkNotNullParameter(key, "key");
        return null;
    }

    public CoroutineContext plus(CoroutineContext context) {
        checkNotNullParameter(context, "context");
        return context;
    }

    /**
     * Constant hash; equals is not overridden, so equality is identity with INSTANCE.
     */
    public int hashCode() {
        return 0;
    }

    public CoroutineContext minusKey(Key key) {
        checkNotNullParameter(key, "key");
        return this;
    }

    public Object fold(Object initial, Function2 operation) {
        checkNotNullParameter(operation, "operation");
        return initial;
    }

    public String toString() {
        return "EmptyCoroutineContext";
    }

    private EmptyContext() {}

    static {
        EmptyContext instance = new EmptyContext();
        INSTANCE = instance;
    }
}
