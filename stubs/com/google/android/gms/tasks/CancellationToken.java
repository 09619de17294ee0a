/*
 * Stand-in for Play services' CancellationToken (Play services can't run on these hosts); the app
 * passes none. See com.google.android.gms.location.FusedLocationProviderClient.
 */
package com.google.android.gms.tasks;

public abstract class CancellationToken {
    public abstract boolean isCancellationRequested();
}
