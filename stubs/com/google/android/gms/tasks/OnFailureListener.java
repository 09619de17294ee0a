/*
 * Stand-in for Play services' Task failure listener (Play services can't run on these hosts); see
 * Task. Only the members that the app calls.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
