// Stand-in for Play services' OnFailureListener: Google's services can't be reached here, so the
// Firebase stand-ins return tasks that are already complete.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
