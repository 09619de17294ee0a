/*
 * Declares a callback that carries a context and receives a result through resumeWith.
 */
package coroutines;

public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
