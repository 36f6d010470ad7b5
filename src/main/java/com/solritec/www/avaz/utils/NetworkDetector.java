/*
 * Reports whether the device has an active network that is fully connected, using the Context
 * passed in to reach the system ConnectivityManager.
 */
package com.solritec.www.avaz.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkDetector {
    Context context;

    public NetworkDetector(Context context){
        this.context = context;
    }
    public boolean isConnected(){
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm!=null){
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // A network still CONNECTING or DISCONNECTING yields false, as does having no active
            // network at all.
            if(networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED){
                return true;
            }else{
                return false;
            }
        }
        return false;
    }
}
