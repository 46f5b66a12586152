package coroutine;

import core.Result;

import core.Unit;

import intrinsics.CoroutineUtils;

import functions.Operation;

import static runtime.Checks.requireNamed;

public abstract class StartCoroutineKt {
    public static final void startCoroutine(Operation operation, Object receiver, Continuation completion) {
        requireNamed(operation, "<this>");
        requireNamed(completion, "completion");

        Continuation intercepted = CoroutineUtils.intercept(
                CoroutineUtils.create(operation, receiver, completion));

        // The Unit success value only signals the intercepted continuation to start running the
        // body.
        intercepted.resumeWith(Result.success(Unit.INSTANCE));
    }
}
