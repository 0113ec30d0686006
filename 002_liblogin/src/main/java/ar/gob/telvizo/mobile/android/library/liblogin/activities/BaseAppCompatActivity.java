/*
 * Base activity that listens for connectivity broadcasts only while it is in front. onResume
 * registers a single receiver and onPause removes it. Each broadcast asks the connectivity service
 * afresh and passes the answer to the subclass's onConnectionStatusChanged.
 */
package ar.gob.telvizo.mobile.android.library.liblogin.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells its subclass when connectivity changes while the activity is in front.
 */
public abstract class BaseAppCompatActivity extends AppCompatActivity {

    /**
     * A single receiver instance is kept so that onPause unregisters the same object that onResume
     * registered.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's own extras are not read. The current state is queried instead, so
            // several broadcasts in a row all report the latest state.
            onConnectionStatusChanged(hasInternetConnection());
        }
    };

    /**
     * Called on every connectivity change between onResume and onPause.
     */
    public abstract void onConnectionStatusChanged(boolean isConnected);

    protected boolean hasInternetConnection() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a null active network both count as disconnected.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause mirrors registering after super.onResume.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        unregisterReceiver(mConnectivityReceiver);
        super.onPause();
    }
}
