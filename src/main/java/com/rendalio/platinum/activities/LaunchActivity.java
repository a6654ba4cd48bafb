/*
 * First screen: connects to the bridge, offers a firmware update when the bridge needs one, and
 * opens MainActivity once connected. The operate button sends the "connect" command through
 * HDPRActivity.sendCommand, and its result says whether new firmware is needed. A false result, or
 * declining the update, goes straight to MainActivity. Accepting runs the update on the shared
 * socket thread, which reports back through the FirmwareUpdateListener callbacks. These callbacks
 * drive a progress dialog and, after verification, a 10-second wait before the dialog closes and
 * the button is re-enabled. Each callback moves to the UI thread before touching views.
 */
package com.rendalio.platinum.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rendalio.platinum.CommandFunc;
import com.rendalio.platinum.R;
import com.rendalio.platinum.helpers.SocketThread;
import com.rendalio.platinum.library.SocketHelper;
import com.rendalio.platinum.view.FirmwareDialog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class LaunchActivity extends HDPRActivity implements SocketHelper.FirmwareUpdateListener {

    /**
     * Hidden while connecting or updating, when the progress view shows in its place.
     */
    @BindView(R.id.launch_page_operate_button)
    Button mOperateButton;

    @BindView(R.id.connection_progress_view)
    View mConnectionProgressView;

    private int connectionAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saves the current network as the known one, so HDPRActivity.onResume on later screens
        // treats it as unchanged and shows no lost-connection dialog for it.
        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        SharedPreferences prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SSID", wifiInfo.getSSID());
        editor.putString("BSSID", wifiInfo.getBSSID());
        editor.commit();
        setContentView(R.layout.launch_page);
        ButterKnife.bind(this);
        // Lets this UI thread make blocking calls, such as network or disk access, without
        // StrictMode violations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @OnClick(R.id.launch_page_operate_button)
    void onConnectClick() {
        openSocket();
    }

    @OnClick(R.id.launch_page_watch_button)
    void onWatchClick() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youtube_demo_url))));
    }

    @OnClick(R.id.launch_page_search_button)
    void onSearchClick() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.dealer_url))));
    }

    private void showProgress() {
        mConnectionProgressView.setVisibility(View.VISIBLE);
        mOperateButton.setVisibility(View.GONE);
    }

    private void hideProgress() {
        mOperateButton.setVisibility(View.VISIBLE);
        mConnectionProgressView.setVisibility(View.GONE);
    }

    private void openSocket() {
        showProgress();
        // run executes on the IO scheduler, and a true result from SocketHelper.init means the
        // bridge needs new firmware.
        CommandFunc<Boolean> initCommand = new CommandFunc<Boolean>() {
            @Override
            public Boolean run() throws IOException, InterruptedException {
                return SocketHelper.init();
            }

            @Override
            public void onNext(Boolean needsFirmwareUpdate) {
                if (needsFirmwareUpdate) {
                    showUpdateFirmwareDialog();
                } else {
                    initBridgeSuccess();
                }
            }

            // Shows this screen's own failure dialog and restores the button. The command is sent
            // with handleOnError false, so the base class's reconnect dialog does not appear as
            // well.
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                AlertDialog.Builder alert = new AlertDialog.Builder(LaunchActivity.this);

                alert.setIcon(R.drawable.launcher_icon);
                alert.setTitle(R.string.bridge_connection_failed);

                alert.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

                alert.show();
                hideProgress();
            }

            @Override
            public void onEnd() {
                hideProgress();
            }
        };

        sendCommand("connect", initCommand, false);
    }

    private void initBridgeSuccess() {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    /**
     * Not cancelable, so the user must choose. No continues to MainActivity with the current
     * firmware, and yes starts the update.
     */
    private void showUpdateFirmwareDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.new_firmware_available))
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initBridgeSuccess();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateFirmware();
                    }
                })
                .show();
    }

    /**
     * Set by updateFirmware and used by the listener callbacks, so those callbacks rely on an
     * update having been started first.
     */
    FirmwareDialog dialog;
    AlertDialog alert;

    private void updateFirmware() {
        dialog = new FirmwareDialog(this, getString(R.string.updating_firmware));

        alert = dialog.create();
        alert.show();

        // Built in advance so the worker thread's failure path only has to show it. Its button
        // restarts LaunchActivity in a cleared task.
        final AlertDialog.Builder errorDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.error_updating_firmware))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent restartIntent = new Intent(LaunchActivity.this, LaunchActivity.class);
                        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(restartIntent);
                    }
                });

        showProgress();

        SocketThread backgroundThread = SocketThread.getSingletonThread();

        // Runs on the socket thread; a failure is shown back on the UI thread.
        backgroundThread.addToQueue(new Runnable() {
            @Override
            public void run() {
                try {
                    SocketHelper.beginUpdateFirmware(LaunchActivity.this, LaunchActivity.this);
                } catch (IOException | InterruptedException e) {
                    Timber.e(e, "Error updating firmware");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            errorDialog.show();
                            hideProgress();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void updatingFirmware(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setProgress((int) (progress * 100));
                if (progress >= 0.9) {
                    dialog.setTitle(getString(R.string.verifying_update));
                }
            }
        });
    }

    @Override
    public void verifyingFirmware(final float progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.setProgress((int) (progress * 100));
                if (progress >= 0.9) {
                    dialog.setTitle(getString(R.string.restarting_bridge));
                    final Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        public void run() {
                            // Ends the timer's thread once its one task has run.
                            t.cancel();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    alert.dismiss();
                                    mOperateButton.setEnabled(true);
                                }
                            });
                        }
                    }, 10 * 1000);//10 seconds
                }
            }
        });
    }

    @Override
    public void updateFirmwareFinished() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        });
    }
}
