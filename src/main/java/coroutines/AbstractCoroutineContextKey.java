/*
 * Key type that can stand for a subtype of another key's element. The constructor collapses any
 * chain of such keys to its root, topKey. isSubKeyOf compares against that root. tryCast runs the
 * supplied function to narrow a general element to E.
 */
package coroutines;

import functions.Function1;

import internal.Intrinsics;

public abstract class AbstractCoroutineContextKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final Function1<CoroutineContext.Element, E> safeCast;
    private final CoroutineContext.Key<?> topKey;

    public AbstractCoroutineContextKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = (Function1<CoroutineContext.Element, E>) (Function1) safeCast;
        // Flattens chains: if K is a plain key, A built on K has topKey K, and B built on A also
        // gets topKey K instead of A.
        this.topKey = baseKey instanceof AbstractCoroutineContextKey ? ((AbstractCoroutineContextKey) baseKey).topKey : baseKey;
    }

    public final boolean isSubKeyOf(CoroutineContext.Key<?> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Matches only this key or the root: for B above, isSubKeyOf(K) and isSubKeyOf(B) are
        // true, but isSubKeyOf(A) is false.
        return key == this || this.topKey == key;
    }

    public final E tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (E) this.safeCast.invoke(element);
    }
}
