// Stand-in for Firebase's InstanceIdResult: the installation's id and its push token
// (see FirebaseInstanceId).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
