/*
 * Drives NetworkStateReceiver through Robolectric's shadow connectivity manager. Each broadcast
 * sets the active network, sends a connectivity broadcast and runs the main looper, and the
 * listener's reports land in a blocking queue. The tests expect one report per real change, and
 * none when the broadcast lacks the no-connectivity extra or repeats the current state.
 */
package com.ironsource.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {
    private final BlockingQueue<Boolean> changes = new LinkedBlockingQueue<>();
    private Context context;
    private ShadowConnectivityManager connectivity;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Starting with no active network makes the first connected broadcast count as a change.
        connectivity.setActiveNetworkInfo(null);
        // changes::add is the listener, so each boolean report becomes a queue entry.
        context.registerReceiver(new NetworkStateReceiver(context, changes::add),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void broadcast(boolean connected, boolean withExtras) {
        connectivity.setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        if (withExtras) {
            intent.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected);
        }
        context.sendBroadcast(intent);
        // Robolectric runs queued main-looper work only when told to, so without this idle the
        // receiver would not be called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachChangeReachesTheListenerOnce() throws InterruptedException {
        broadcast(true, true);
        assertEquals(true, changes.poll(5, TimeUnit.SECONDS));
        broadcast(false, true);
        assertEquals(false, changes.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void noExtrasOrNoChangeTellsNothing() throws InterruptedException {
        // A broadcast without extras is expected to be ignored, so the state stays disconnected.
        // The next disconnected broadcast is then no change, and nothing arrives within 300 ms.
        broadcast(true, false);
        broadcast(false, true);
        assertNull(changes.poll(300, TimeUnit.MILLISECONDS));
    }
}
