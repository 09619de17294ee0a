/*
 * Stand-in for Play services' Task listener (Play services can't run on these hosts); see
 * com.google.android.gms.location.FusedLocationProviderClient. Only the members that the app calls.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
