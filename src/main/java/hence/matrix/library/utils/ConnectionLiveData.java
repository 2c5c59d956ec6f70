/*
 * Publishes whether the device is online. While it has an active observer, it listens for
 * connectivity broadcasts and sets a fresh value on each one; it stops listening when no observer
 * is active.
 */
package hence.matrix.library.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.lifecycle.LiveData;

/**
 * Whether the device is online, given again each time the connection changes while someone observes.
 */
public class ConnectionLiveData extends LiveData<Boolean> {

    private final Context context;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setValue(CommonUtils.isNetworkConnected(context));
        }
    };

    public ConnectionLiveData(Context context) {
        // The application context keeps the registered receiver from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    protected void onActive() {
        super.onActive();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The current state is set at once, so observers get a value before any change arrives.
        setValue(CommonUtils.isNetworkConnected(context));
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        context.unregisterReceiver(receiver);
    }
}
