// Stand-in for Firebase's InstanceIdResult: the installation's push token
// (see FirebaseInstanceId).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
