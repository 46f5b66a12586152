/*
 * Starts a suspending function with a receiver by building the coroutine, wrapping it with its
 * context's interceptor, and resuming it once.
 */
package coroutine;

import kotlin.Unit;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import static kotlin.jvm.internal.Intrinsics.checkNotNullParameter;

public abstract class StartCoroutineKt {
    public static final void startCoroutine(Function2 operation, Object receiver, Continuation completion) {
        checkNotNullParameter(operation, "<this>");
        checkNotNullParameter(completion, "completion");

        Continuation intercepted = (Continuation) IntrinsicsKt.intercepted(
                IntrinsicsKt.createCoroutineUnintercepted(operation, receiver, (kotlin.coroutines.Continuation) completion));

        // Unit is the first resume value; the body starts running here and reports its result to
        // completion.
        intercepted.resumeWith(Unit.INSTANCE);
    }
}
