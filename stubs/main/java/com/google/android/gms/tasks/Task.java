// Stand-in for Play services' Task: Google's services can't be reached here, so every task is
// already complete when it is returned (made by Tasks.forResult / Tasks.forException) and a
// listener added to it is called at once, on the calling thread.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result of a successful task; a failed task throws, wrapping its exception. */
    public abstract TResult getResult();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    /** Called only when the task failed. */
    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);
}
