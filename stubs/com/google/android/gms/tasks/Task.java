/*
 * Stand-in for Play services' Task (Play services can't run on these hosts); see
 * com.google.android.gms.location.FusedLocationProviderClient. Only the members that the app calls.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /** Calls the listener on the main thread once the result is there. */
    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    /**
     * The stand-in tasks complete with a result or throw at once (e.g. SecurityException), so a
     * failure listener is kept but never has a failure to hear of.
     */
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return this;
    }

    /** The stand-in tasks always end with their result (see addOnFailureListener). */
    public boolean isSuccessful() {
        return true;
    }

    /** Calls the listener on the main thread, after the success listeners added before it. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
