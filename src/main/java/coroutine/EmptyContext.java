package coroutine;

import functions.Operation;

import static runtime.Checks.requireNamed;

import java.io.Serializable;

/**
 * Acts as the identity for plus. get finds nothing, minusKey returns this context unchanged, and
 * fold returns initial untouched.
 */
public final class EmptyContext implements CoroutineContext, Serializable  {
    public static final EmptyContext INSTANCE;

    public Element get(Key key) {
        requireNamed(key, "key");
        return null;
    }

    public CoroutineContext plus(CoroutineContext context) {
        requireNamed(context, "context");
        return context;
    }

    /**
     * The hash is constant because only one shared instance exists.
     */
    public int hashCode() {
        return 0;
    }

    public CoroutineContext minusKey(Key key) {
        requireNamed(key, "key");
        return this;
    }

    public Object fold(Object initial, Operation operation) {
        requireNamed(operation, "operation");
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
