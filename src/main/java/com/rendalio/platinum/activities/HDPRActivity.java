/*
 * Base for the app's screens: runs bridge commands off the main thread, tracks them per screen and
 * checks the Wi-Fi network on each resume. sendCommand turns a CommandFunc into an Observable that
 * runs on the IO scheduler with a 30-second timeout. It publishes results on the main thread
 * through a PublishSubject kept in mRequests under the command id, so a second call with the same
 * id joins the running request instead of starting another. Errors can open a reconnect dialog
 * that reopens the socket and replays the last command sent. onPause unsubscribes everything and
 * forgets pending requests.
 */
package com.rendalio.platinum.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.ActionBarActivity;

import com.rendalio.platinum.CommandFunc;
import com.rendalio.platinum.HDPRObserver;
import com.rendalio.platinum.R;
import com.rendalio.platinum.helpers.NetworkReceiver;
import com.rendalio.platinum.library.SocketHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public abstract class HDPRActivity extends ActionBarActivity {

    /**
     * Static flag that is true between onResume and onPause of a screen built on this class.
     */
    public static boolean appIsActive = false;

    /**
     * In-flight requests keyed by command id; an entry leaves when its request ends, or all
     * entries leave at once in onPause.
     */
    private final Map<String, PublishSubject<?>> mRequests = new HashMap<>();

    /**
     * Last command and id passed to sendCommand, which the reconnect dialog replays.
     */
    private CommandFunc<?> mCurrentCommand;

    private String mCurrentCommandId;

    /**
     * Every subscription made by sendCommand, released in onPause.
     */
    private final ArrayList<Subscription> mSubscriptions = new ArrayList<>();

    /**
     * Same as the three-argument form, with errors sent to the reconnect dialog.
     */
    public <T> Subscription sendCommand(String commandId, CommandFunc<T> command) {
        return sendCommand(commandId, command, true);
    }

    @SuppressWarnings("unchecked")
    public <T> Subscription sendCommand(final String commandId, CommandFunc<T> command, final boolean handleOnError) {

        mCurrentCommandId = commandId;
        mCurrentCommand = command;
        PublishSubject<T> requestSubject = null;
        if (mRequests.containsKey(commandId)) {
            requestSubject = (PublishSubject<T>) mRequests.get(commandId);
        }
        Subscription subscription;
        // When the id is pending, the command only subscribes as another observer of that subject
        // and its run is not called again. It sees only results emitted after it joined, since a
        // PublishSubject does not replay.
        if (requestSubject != null) {
            subscription = requestSubject.subscribe((Observer<T>) command);
            mSubscriptions.add(subscription);
        } else {
            final PublishSubject<T> newSubject = PublishSubject.create();
            mRequests.put(commandId, newSubject);
            // Bookkeeping observer attached first. Its onEnd drops the map entry, and when asked
            // it turns an error, including the timeout, into the reconnect dialog.
            newSubject.subscribe(new HDPRObserver<T>() {

                @Override
                public void onEnd() {
                    mRequests.remove(commandId);
                }

                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                    if (handleOnError) {
                        showReconnectDialog();
                    }
                }
            });
            subscription = newSubject.subscribe((Observer<T>) command);
            mSubscriptions.add(subscription);
            // Subscribed last, after both observers are attached, because a PublishSubject drops
            // items sent before a subscriber exists. The timeout makes the request fail with an
            // error if no result arrives within 30 seconds.
            Observable.create(command).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).timeout(30000, TimeUnit.MILLISECONDS).subscribe(newSubject);
        }

        return subscription;
    }
    @Override
    protected void onResume() {
        super.onResume();
        appIsActive = true;
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String savedSSID = prefs.getString("SSID", "");
        String savedBSSID = prefs.getString("BSSID", "");
        boolean newWifi = false;
        // The network counts as new when both SSID and BSSID are readable and either one differs
        // from the saved pair. For example, the same SSID from another access point has a
        // different BSSID, so it counts as new. The new pair is then saved, so the next resume on
        // that network won't count it as new again.
        if(wifiInfo != null && wifiInfo.getSSID() != null && wifiInfo.getBSSID() != null
		&& !(wifiInfo.getSSID().equals(savedSSID) && wifiInfo.getBSSID().equals(savedBSSID))) {
		        newWifi = true;
            // Store new values
		        SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SSID", wifiInfo.getSSID());
            editor.putString("BSSID", wifiInfo.getBSSID());
		        editor.commit();
        }
        
        // LaunchActivity is exempt. On other screens the dialog's button relaunches the app's
        // launch intent in a cleared task, which drops this screen's stack.
        if ((!NetworkReceiver.connected || newWifi)&& !(this instanceof LaunchActivity)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(HDPRActivity.this);

            alert.setIcon(R.drawable.launcher_icon);
            alert.setTitle(R.string.lost_wifi_connection);

            alert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();

                    Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage( getApplicationContext().getPackageName() );
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(i);
                }
            });

            alert.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appIsActive = false;
        // After unsubscribing and clearing the map, results of pending commands no longer reach
        // this screen, and the same id sent later starts a fresh request.
        if(!mSubscriptions.isEmpty()) {
            for (Subscription s : mSubscriptions) {
                s.unsubscribe();
            }
        }
        mSubscriptions.clear();
        mRequests.clear();
    }

    protected void showReconnectDialog() {
        // Posted to the UI thread because it is called from an observer's onError; nothing is
        // shown once the activity is finishing.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(HDPRActivity.this);

                    alert.setIcon(R.drawable.launcher_icon);
                    alert.setTitle(R.string.bridge_connection_lost);
                    alert.setCancelable(false);

                    alert.setPositiveButton(R.string.reconnect_now, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();

                            // Replaces the socket, then replays the last command with
                            // handleOnError false, so a failure of that replay does not open this
                            // dialog again through the subject's observer.
                            SocketHelper.closeSocket();
                            try {
                                SocketHelper.openNewSocket();
                                sendCommand(mCurrentCommandId, mCurrentCommand, false);
                            } catch (IOException e) {
                                // If reopening fails while Wi-Fi is down outside LaunchActivity,
                                // the user is offered a relaunch of the app. Otherwise the
                                // reconnect dialog is shown again, and this repeats until the
                                // socket opens.
                                if (!NetworkReceiver.connected && !(HDPRActivity.this instanceof LaunchActivity)) {
                                    AlertDialog.Builder alert = new AlertDialog.Builder(HDPRActivity.this);
                                    alert.setIcon(R.drawable.launcher_icon);
                                    alert.setTitle(R.string.lost_wifi_connection);
                                    alert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            Intent i = getApplicationContext().getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(i);
                                        }
                                    });
                                    alert.show();

                                } else {
                                    showReconnectDialog();
                                }
                            }

                        }
                    });

                    alert.show();
                }
            }
        });

    }
}
