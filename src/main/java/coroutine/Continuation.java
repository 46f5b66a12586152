package coroutine;

public interface Continuation {
    CoroutineContext getContext();
    /**
     * StartCoroutineKt passes a Result wrapper here, not a bare value.
     */
    void resumeWith(Object result);
}
