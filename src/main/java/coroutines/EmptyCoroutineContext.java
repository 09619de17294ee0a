package coroutines;

import functions.Function2;

import java.io.Serializable;

import internal.Intrinsics;

/**
 * Context that holds no elements. It acts as the identity for these operations: fold returns the
 * initial value without calling the operation, get returns null, minusKey returns itself, and plus
 * returns the other context unchanged. A single shared instance exists, and readResolve keeps it
 * the only one after deserialization.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private EmptyCoroutineContext() {
    }

    /**
     * Returns the shared INSTANCE in place of a freshly deserialized copy, so identity comparisons
     * with INSTANCE keep holding.
     */
    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        Intrinsics.checkNotNullParameter(operation, "operation");
        return initial;
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    /**
     * A constant 0, matching the fact that every reference is the one INSTANCE.
     */
    public int hashCode() {
        return 0;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    public String toString() {
        return "EmptyCoroutineContext";
    }
}
