// Stand-in for Play services' OnCompleteListener: Google's services can't be reached here, so the
// Firebase stand-ins return tasks that are already complete.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
