// Stand-in for Firebase Instance ID's InstanceIdResult: Google's services can't be reached here;
// the token comes from FirebaseInstanceId's stand-in.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
