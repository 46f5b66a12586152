package coroutine;

public interface Continuation {
    CoroutineContext getContext();
    /**
     * StartCoroutineKt passes a success result here in its unboxed form, the value itself.
     */
    void resumeWith(Object result);
}
