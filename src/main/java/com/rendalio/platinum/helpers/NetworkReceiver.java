/*
 * Tracks connectivity from broadcast intents in the static connected flag and, while HDPRActivity
 * reports the app active, restarts the app from its launch activity when a connection loss is
 * first seen.
 */
package com.rendalio.platinum.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rendalio.platinum.activities.HDPRActivity;

public class NetworkReceiver extends BroadcastReceiver {

    public static boolean connected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo mNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

        if (HDPRActivity.appIsActive) {
            if (connected){
                // connected is set false before restarting, so later disconnect broadcasts skip
                // the restart until a broadcast reporting a connection sets it true again.
                if (!mNetworkInfo.isConnected()) {
                    connected = false;

                        // Restart the app from its launch activity when the connection is lost
                        Intent restartintent = context.getApplicationContext().getPackageManager()
                                               .getLaunchIntentForPackage(context.getApplicationContext().getPackageName() );
                        // NEW_TASK lets the receiver's non-activity context start an activity, and
                        // CLEAR_TASK removes the existing task so the app starts fresh.
                        restartintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(restartintent);

                }
            } else {
                connected = mNetworkInfo.isConnected();
            }
        } else {
            connected = mNetworkInfo.isConnected();
        }
    }
}
