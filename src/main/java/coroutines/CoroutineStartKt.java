/*
 * Starts a coroutine from a receiver-taking block. The coroutine is created with its completion
 * and wrapped by intercepted, then resumed once with a Result holding Unit, which begins the
 * block's execution.
 */
package coroutines;

import functions.Function2;

import internal.Intrinsics;

import core.Result;
import core.Unit;

import intrinsics.CoroutineIntrinsics;

public final class CoroutineStartKt {
    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation continuation = CoroutineIntrinsics.intercepted(CoroutineIntrinsics.createCoroutine(block, receiver, completion));
        Result.Companion companion = Result.Companion;
        continuation.resumeWith(Result.create(Unit.INSTANCE));
    }
}
