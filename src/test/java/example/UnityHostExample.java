/*
 * Builds a resumed Robolectric activity and publishes it through UnityPlayer.currentActivity. It
 * then drives three parts in turn. First come Vungle calls keyed by placement name. Then AerServ
 * init runs, along with a banner and an interstitial that report to a proxy listener. Last, a
 * network-state receiver is fed a lost-connectivity broadcast. The section headers, the listeners'
 * lines and, through ShadowLog, the Android log all go to standard out, interleaved in call order.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ironsource.environment.NetworkStateReceiver;
import com.unity3d.player.UnityPlayer;
import com.vungle.androidplugin.VunglePlugin;
import com.zenbevio.inmobi.plugin.AS.ASBannerWrapper;
import com.zenbevio.inmobi.plugin.AS.ASInterstitialWrapper;
import com.zenbevio.inmobi.plugin.AS.ASUnityAdEventListener;
import com.zenbevio.inmobi.plugin.AS.AerServSdkPlugin;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Unity game's part, which no registry serves: it calls the plug-ins as the game's
 * scripts do and prints what they send to Unity and to the game's listeners. It asserts nothing.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void playTheGamesPart() throws InterruptedException {
        // Set first so that log lines written by anything below, the messages sent to Unity among
        // them, reach the console.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before the first plug-in call, so any plug-in that reads it finds a live activity
        // rather than null.
        UnityPlayer.currentActivity = activity;

        System.out.println("== Vungle");
        VunglePlugin.init("example-app");
        VunglePlugin.loadAd("FULLSCREEN");
        VunglePlugin.playAd("FULLSCREEN", "{\"muted\":true,\"orientation\":1}");
        VunglePlugin.loadBanner("BANNER", 0, 5);
        VunglePlugin.showBanner("BANNER", null);
        VunglePlugin.setBannerOffset("BANNER", 0, -20);
        VunglePlugin.setBannerPosition("BANNER", 1);
        VunglePlugin.closeBanner("BANNER");

        System.out.println("== AerServ");
        // The game's scripts hand in their listener as a proxy of the interface.
        ASUnityAdEventListener listener = (ASUnityAdEventListener) Proxy.newProxyInstance(
                ASUnityAdEventListener.class.getClassLoader(), new Class<?>[]{ASUnityAdEventListener.class},
                (proxy, method, args) -> {
                    // args is null for a method without parameters, hence the check; returning
                    // null fits only void or object results, as a primitive result would throw
                    // NullPointerException.
                    System.out.println("game listener: " + method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        new AerServSdkPlugin(error -> System.out.println("game listener: AerServ init " + (error == null ? "done" : error.getMessage())))
                .initSdk("example-app", new HashMap<>());
        ASBannerWrapper banner = new ASBannerWrapper(listener);
        banner.create("banner-placement", 320, 50, 1);
        banner.load();
        banner.show();
        // The pause gives other threads time to report before kill; it does not run tasks queued
        // on the main looper.
        Thread.sleep(300);
        banner.kill();
        ASInterstitialWrapper interstitial = new ASInterstitialWrapper(listener);
        interstitial.create("interstitial-placement");
        interstitial.load();
        interstitial.show();
        Thread.sleep(300);

        System.out.println("== Network watch");
        Context context = activity.getApplicationContext();
        context.registerReceiver(new NetworkStateReceiver(context,
                        connected -> System.out.println("network listener: available " + connected)),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no active network as well as the extra below, the receiver sees a disconnected
        // state whichever one it reads.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // Robolectric queues the broadcast on the main looper; idling it runs onReceive before the
        // test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
    }
}
