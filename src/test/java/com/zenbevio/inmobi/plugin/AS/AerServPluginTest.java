/*
 * Checks the AS wrappers and their event bridge under Robolectric, with a real activity set as
 * Unity's current one. The game's listener is a dynamic proxy that writes each call into a
 * blocking queue, tagged main: when it runs on the test thread. Expected strings without that tag
 * therefore prove delivery on another thread. The static SDK classes and AerServConfig are mocked
 * with Mockito to check what the wrappers pass on. Banners are checked by the views they add to
 * the activity's content.
 */
package com.zenbevio.inmobi.plugin.AS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.withSettings;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.aerserv.sdk.AerServBanner;
import com.aerserv.sdk.AerServConfig;
import com.aerserv.sdk.AerServEvent;
import com.aerserv.sdk.AerServSdk;
import com.aerserv.sdk.AerServTransactionInformation;
import com.aerserv.sdk.AerServVirtualCurrency;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.sdk.SdkInitializationListener;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AerServPluginTest {
    /**
     * Set in setUp. The proxy compares the calling thread against it only when a call happens, so
     * the listener field can be built before setUp runs.
     */
    private Thread mainThread;
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    /** A listener made as the game's scripts make one: each call lands in calls, with its thread. */
    private final ASUnityAdEventListener listener = (ASUnityAdEventListener) Proxy.newProxyInstance(
            ASUnityAdEventListener.class.getClassLoader(), new Class<?>[]{ASUnityAdEventListener.class},
            (proxy, method, args) -> {
                // Example: onAdLoadFailed("1001|no fill") becomes onAdLoadFailed[1001|no fill],
                // and a no-argument call is just its name. A map argument is copied into a TreeMap
                // so it prints in sorted key order, such as {amount=10, name=gold}.
                String call = method.getName() + (args == null ? "" : args[0] instanceof Map ? new TreeMap<>((Map<?, ?>) args[0]).toString() : Arrays.toString(args));
                calls.add(Thread.currentThread() == mainThread ? "main:" + call : call);
                // Every listener method returns void, so null is the only return needed.
                return null;
            });
    private Activity activity;
    private ViewGroup content;
    private float density;

    @Before
    public void setUp() {
        mainThread = Thread.currentThread();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        content = activity.findViewById(android.R.id.content);
        density = activity.getResources().getDisplayMetrics().density;
    }

    private String next() throws InterruptedException {
        // Waits up to five seconds and returns null on timeout, so a missing callback fails the
        // assertion instead of hanging the test.
        return calls.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void sdkCallsReachTheSdk() {
        List<Error> answers = new ArrayList<>();
        // answers::add implements the listener and records the Error that each init completion
        // carries.
        AerServSdkPlugin plugin = new AerServSdkPlugin((SdkInitializationListener) answers::add);
        HashMap<String, Object> config = new HashMap<>();
        config.put("age", 30);
        try (MockedStatic<AerServSdk> sdk = mockStatic(AerServSdk.class, CALLS_REAL_METHODS);
             MockedStatic<InMobiSdk> inMobi = mockStatic(InMobiSdk.class)) {
            plugin.initSdk("app", config);
            plugin.enableDebugLogs(true);
            plugin.enableDebugLogs(false);
            plugin.setAdapterGdprConsent(Map.of("adapter", true));
            plugin.updateGdprConsentObject(new HashMap<>(Map.of("gdpr", "1")));

            ArgumentCaptor<JSONObject> json = ArgumentCaptor.forClass(JSONObject.class);
            // The captor is reused, so getValue holds only the last capture and each check must
            // follow its own verify.
            sdk.verify(() -> AerServSdk.init(same(activity), eq("app"), json.capture(), any()));
            assertEquals(30, json.getValue().optInt("age"));
            sdk.verify(() -> AerServSdk.setAdapterGdprConsent(json.capture()));
            assertTrue(json.getValue().optBoolean("adapter"));
            sdk.verify(() -> AerServSdk.setGdprConsent(json.capture()));
            assertEquals("1", json.getValue().optString("gdpr"));
            // Turning debug logs on maps to DEBUG, and turning them off maps to ERROR.
            inMobi.verify(() -> InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG));
            inMobi.verify(() -> InMobiSdk.setLogLevel(InMobiSdk.LogLevel.ERROR));
        }
        // Init is expected to complete exactly once, with a null Error.
        assertEquals(Arrays.asList((Error) null), answers);
        assertEquals(AerServSdk.getSdkVersion(), plugin.getSdkVersion());
    }

    @Test
    public void bannerLoadsShowsAndDies() throws InterruptedException {
        ASBannerWrapper banner = new ASBannerWrapper(listener);
        // Width and height are in dp, and the last argument is the anchor position.
        banner.create("placement", 320, 50, 1);
        banner.load();
        assertEquals("onAdLoadSucceeded", next());
        banner.show();
        assertEquals("onAdImpression", next());

        LinearLayout container = (LinearLayout) content.getChildAt(0);
        AerServBanner view = (AerServBanner) container.getChildAt(0);
        // Width is expected as Math.round of 320 dp, for example 640 px at density 2.
        assertEquals(Math.round(320 * density), view.getLayoutParams().width);
        // Kill is expected to detach the view and remove its container from content.
        banner.kill();
        assertNull(view.getParent());
        assertEquals(0, content.getChildCount());
        // A show after kill finds no banner and does nothing.
        banner.show();
    }

    @Test
    public void anchoredBannerGravity() {
        // Expected gravity for positions 0 to 6: top center, bottom center, top left, top right,
        // bottom left, bottom right, center.
        int[] gravities = {Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT, Gravity.BOTTOM | Gravity.LEFT,
                Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};
        ASBannerWrapper banner = new ASBannerWrapper(listener);
        for (int position = 0; position < gravities.length; position++) {
            // Each create adds another container, so the container for position i is content's
            // child i, and anchored banners get no left margin.
            banner.create("placement", 320, 50, position);
            LinearLayout container = (LinearLayout) content.getChildAt(position);
            assertEquals(gravities[position], container.getGravity());
            assertEquals(0, ((LinearLayout.LayoutParams) container.getChildAt(0).getLayoutParams()).leftMargin);
        }
    }

    @Test
    public void freeBannerMargins() {
        ASBannerWrapper banner = new ASBannerWrapper(listener);
        // The two-number form places the banner freely: the margins are dp rounded to pixels, and
        // negative values are expected to clamp to zero.
        banner.create("placement", 320, 50, 10, 20);
        banner.create("placement", 320, 50, -5, -1);

        LinearLayout.LayoutParams free = (LinearLayout.LayoutParams) ((ViewGroup) content.getChildAt(0)).getChildAt(0).getLayoutParams();
        assertEquals(Math.round(10 * density), free.leftMargin);
        assertEquals(Math.round(20 * density), free.topMargin);
        LinearLayout.LayoutParams negative = (LinearLayout.LayoutParams) ((ViewGroup) content.getChildAt(1)).getChildAt(0).getLayoutParams();
        assertEquals(0, negative.leftMargin);
        assertEquals(0, negative.topMargin);
    }

    @Test
    public void settingsReachTheConfig() {
        HashMap<String, String> keywords = new HashMap<>(Map.of("level", "3"));
        try (MockedConstruction<AerServConfig> configs = mockConstruction(AerServConfig.class,
                withSettings().defaultAnswer(CALLS_REAL_METHODS))) {
            ASBannerWrapper banner = new ASBannerWrapper(listener);
            banner.create("placement", 320, 50, 0);
            banner.setPubKeywords(keywords);
            banner.setDebug(true);
            banner.setEnableAutoRefresh(true);
            AerServConfig bannerConfig = configs.constructed().get(0);
            // Enabling auto refresh with no interval set gives 30. After setRefreshInterval(45)
            // and enabling again it is 45, and disabling gives 0.
            assertEquals(30, bannerConfig.getRefreshInterval());
            banner.setRefreshInterval(45);
            banner.setEnableAutoRefresh(true);
            assertEquals(45, bannerConfig.getRefreshInterval());
            banner.setEnableAutoRefresh(false);
            assertEquals(0, bannerConfig.getRefreshInterval());
            // The same keyword map is expected to reach setPubKeys.
            verify(bannerConfig).setPubKeys(keywords);
            verify(bannerConfig).setDebug(true);

            ASInterstitialWrapper interstitial = new ASInterstitialWrapper(listener);
            interstitial.create("placement");
            interstitial.setPubKeywords(keywords);
            interstitial.setDebug(true);
            // The interstitial builds the second config.
            verify(configs.constructed().get(1)).setPubKeys(keywords);
            verify(configs.constructed().get(1)).setDebug(true);
        }
    }

    @Test
    public void interstitialLoadsAndShows() throws InterruptedException {
        ASInterstitialWrapper interstitial = new ASInterstitialWrapper(listener);
        interstitial.create("placement");
        interstitial.load();
        assertEquals("onAdLoadSucceeded", next());
        interstitial.show();

        // Impression and dismissal may arrive in either order, so both are read and checked by
        // membership.
        List<String> shown = Arrays.asList(next(), next());
        assertTrue(shown.contains("onAdImpression"));
        assertTrue(shown.contains("onAdDismissed"));
    }

    @Test
    public void interstitialShowBeforeLoadOnlyLogs() throws InterruptedException {
        ASInterstitialWrapper interstitial = new ASInterstitialWrapper(listener);
        interstitial.create("placement");
        interstitial.show();

        // Show before load is expected to log an error under the [InMobi] tag and to call no
        // listener within 200 ms.
        assertEquals("Please call load() before show()", ShadowLog.getLogsForTag("[InMobi]").get(0).msg);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("[InMobi]").get(0).type);
        assertNull(calls.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void eventsReachTheListenerOffTheCallersThread() throws InterruptedException {
        ASUnityEventListenerWrapper wrapper = new ASUnityEventListenerWrapper(activity, listener);
        // The BigDecimal values 1.5 and 10 are expected as their plain strings in the maps.
        Object transaction = new AerServTransactionInformation("buyer", new BigDecimal("1.5"), "ads.example", "dsp", "source");
        Object currency = new AerServVirtualCurrency("gold", new BigDecimal("10"));
        Map<String, String> transactionMap = new TreeMap<>(Map.of("buyerName", "buyer", "buyerPrice", "1.5",
                "adomain", "ads.example", "dspId", "dsp", "adSourceName", "source"));
        Map<String, String> currencyMap = new TreeMap<>(Map.of("name", "gold", "amount", "10"));
        // Each row holds the event, its single argument or null, and the listener call expected; a
        // null argument becomes an empty argument list.
        Object[][] events = {
                {AerServEvent.AD_LOADED, null, "onAdLoadSucceeded"}, {AerServEvent.AD_IMPRESSION, null, "onAdImpression"},
                {AerServEvent.AD_CLICKED, null, "onAdClicked"}, {AerServEvent.AD_LEFT_APPLICATION, null, "onUserLeftApplication"},
                {AerServEvent.AD_COLLAPSED, null, "onAdCollapsed"}, {AerServEvent.AD_EXPANDED, null, "onAdExpanded"},
                {AerServEvent.AD_DISMISSED, null, "onAdDismissed"},
                {AerServEvent.LOAD_TRANSACTION, transaction, "onAdLoadWithTransaction" + transactionMap},
                {AerServEvent.SHOW_TRANSACTION, transaction, "onAdShowWithTransaction" + transactionMap},
                {AerServEvent.VC_READY, currency, "onDidVirtualCurrencyLoad" + currencyMap},
                {AerServEvent.VC_REWARDED, currency, "onDidVirtualCurrencyReward" + currencyMap}};
        for (Object[] event : events) {
            wrapper.onAerServEvent((AerServEvent) event[0], event[1] == null ? new ArrayList<>() : Arrays.asList(event[1]));
            // Rows are checked one at a time, so a missing or extra callback fails at the first
            // row it touches. No row expects main:, so each call must come from a thread other
            // than the test's.
            assertEquals(event[2], next());
        }
    }

    @Test
    public void failureMessageJoinsTwoArguments() throws InterruptedException {
        ASUnityEventListenerWrapper wrapper = new ASUnityEventListenerWrapper(activity, listener);
        // Code and message are joined with a bar, and any third argument is dropped.
        wrapper.onAerServEvent(AerServEvent.AD_FAILED, Arrays.asList("1001", "no fill", "extra"));
        assertEquals("onAdLoadFailed[1001|no fill]", next());
        wrapper.onAerServEvent(AerServEvent.AD_FAILED, Arrays.asList((Object) "timeout"));
        assertEquals("onAdLoadFailed[timeout]", next());
        // An empty argument list is expected to send no callback.
        wrapper.onAerServEvent(AerServEvent.AD_FAILED, new ArrayList<>());
        assertNull(calls.poll(200, TimeUnit.MILLISECONDS));
    }
}
