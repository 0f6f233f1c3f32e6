/*
 * Exercises VunglePlugin end to end under Robolectric, with a real activity set as Unity's current
 * one. What reached Unity is read back from log entries tagged Unity. setUp clears the static
 * state of Vungle and the plug-in by reflection, so each test starts uninitialized with no ads or
 * banners. The tests cover init, full-screen loads and plays, and the AdConfig built from each
 * options string. They also cover banner load refusals and how banners are laid out, moved, paused
 * and closed inside the activity's content view.
 */
package com.vungle.androidplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.CALLS_REAL_METHODS;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleNativeAd;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class VunglePluginTest {
    private Activity activity;
    private ViewGroup content;
    private float density;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in finds its activity through this static, so it must be set before any
        // VunglePlugin call.
        UnityPlayer.currentActivity = activity;
        content = activity.findViewById(android.R.id.content);
        // Sizes are checked in pixels, and density converts the dp values the tests expect.
        density = activity.getResources().getDisplayMetrics().density;
        // The SDK stand-in and the plug-in keep static state, which one test must not hand on.
        field(Vungle.class, "context").set(null, null);
        ((Set<?>) field(Vungle.class, "loaded").get(null)).clear();
        ((Map<?, ?>) field(VunglePlugin.class, "ads").get(null)).clear();
        ((Map<?, ?>) field(VunglePlugin.class, "banners").get(null)).clear();
        // The sound flag is static too, and one test turns it off.
        VunglePlugin.setSoundEnabled(true);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields that the class itself declares, and setAccessible
        // lets the test read and write private statics, selected by passing null as the receiver.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The messages that Unity's game object got through the given method, in order. */
    private static List<String> sent(String method) {
        // Example: for OnAdStart the prefix is VungleManager.OnAdStart( and an entry
        // VungleManager.OnAdStart(P) yields P once the prefix and the final character are dropped.
        String prefix = Utility.GAME_OBJECT + "." + method + "(";
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps every entry of the test, so indices into the result count all messages
        // since setUp.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
            }
        }
        return messages;
    }

    private static JSONObject json(String message) {
        // json-simple parses booleans as Boolean, so tests compare them with true and false
        // directly.
        return (JSONObject) JSONValue.parse(message);
    }

    private FrameLayout container() {
        // The banner's container is expected as the last child of content; when content has no
        // children, getChildAt returns null.
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    private FrameLayout showBanner(String placementId, int size, int position) {
        // Initializes first, because banner loads are refused before init.
        VunglePlugin.init("app");
        VunglePlugin.loadBanner(placementId, size, position);
        VunglePlugin.showBanner(placementId, null);
        return container();
    }

    @Test
    public void initTellsUnity() {
        VunglePlugin.init("app");

        // Init is expected to finish before init returns and to report success once on OnLog.
        assertTrue(Vungle.isInitialized());
        assertEquals(List.of("init.onSuccess"), sent("OnLog"));
    }

    @Test
    public void loadReportsPlayableOrNot() {
        // Loading before init is expected to report early as not playable and to send an OnError
        // that mentions not initialized. The late load after init is expected to be playable.
        VunglePlugin.loadAd("early");
        VunglePlugin.init("app");
        VunglePlugin.loadAd("late");

        List<String> playable = sent("OnAdPlayable");
        assertEquals("early", json(playable.get(0)).get("placementId"));
        assertEquals(false, json(playable.get(0)).get("playable"));
        assertEquals(true, json(playable.get(1)).get("playable"));
        assertTrue(sent("OnError").get(0).contains("not initialized"));
    }

    @Test
    public void playForwardsEveryEvent() {
        VunglePlugin.init("app");
        VunglePlugin.loadAd("P");
        // A completed play is expected to send OnAdStart, OnAdViewed and an OnAdEnd with completed
        // true.
        VunglePlugin.playAd("P", "{\"orientation\":1}");

        assertEquals(List.of("P"), sent("OnAdStart"));
        assertEquals(List.of("P"), sent("OnAdViewed"));
        assertEquals(true, json(sent("OnAdEnd").get(0)).get("completed"));

        // A second play with no new load and null options is expected to end in an OnAdError that
        // names P.
        VunglePlugin.playAd("P", null);
        assertEquals("P", json(sent("OnAdError").get(0)).get("placementId"));
    }

    @Test
    public void playOptionsBuildTheConfig() {
        String[] options = {
                "{\"orientation\":5}", "{\"orientation\":\"8\"}", "{\"orientation\":4}", "{\"orientation\":6}",
                "{\"orientation\":true}", "{\"orientation\":false}", "{\"orientation\":\"left\"}", "{}",
                "{\"muted\":\"yes\"}", "{\"muted\":true,\"immersive\":true,\"ordinal\":\"3\",\"setBackButtonImmediatelyEnabled\":true}",
                "{\"immersive\":\"yes\",\"ordinal\":3}",
                "{\"userTag\":\"u\",\"alertTitle\":\"t\",\"alertText\":\"b\",\"closeText\":\"close\",\"continueText\":\"continue\"}"};
        // mockConstruction turns every AdConfig built inside the block into a mock and keeps them
        // in construction order. mockStatic with CALLS_REAL_METHODS keeps Vungle's real statics
        // while recording the calls for verify.
        try (MockedConstruction<AdConfig> configs = mockConstruction(AdConfig.class);
             MockedStatic<Vungle> vungle = mockStatic(Vungle.class, CALLS_REAL_METHODS)) {
            for (String option : options) {
                // Each play is expected to build exactly one AdConfig, so built.get(i) is the
                // config of the i-th play, and the sound-off play sits at index 12.
                VunglePlugin.playAd("P", option);
            }
            VunglePlugin.setSoundEnabled(false);
            VunglePlugin.playAd("P", "{}");

            List<AdConfig> built = configs.constructed();
            // Expected orientations for the first eight options: 5 gives 1, the string 8 gives 3,
            // 4 gives 0, 6 gives 2, true gives 0, and false, left and a missing key all give 2.
            int[] orientations = {1, 3, 0, 2, 0, 2, 2, 2};
            for (int i = 0; i < orientations.length; i++) {
                verify(built.get(i)).setAdOrientation(orientations[i]);
            }
            // With sound on, a non-boolean muted value such as yes gives setMuted(false).
            verify(built.get(8)).setMuted(false);
            verify(built.get(9)).setMuted(true);
            verify(built.get(9)).setImmersiveMode(true);
            // The ordinal given as the string 3 sets ordinal 3, while the number 3 at index 10 is
            // expected to set none.
            verify(built.get(9)).setOrdinal(3);
            verify(built.get(9)).setBackButtonImmediatelyEnabled(true);
            // A non-boolean immersive value gives false, and a missing back-button key means that
            // setter is never called.
            verify(built.get(10)).setImmersiveMode(false);
            verify(built.get(10), never()).setOrdinal(anyInt());
            verify(built.get(10), never()).setBackButtonImmediatelyEnabled(anyBoolean());
            // The incentivized fields are expected in the order userTag, alertTitle, alertText,
            // continueText, closeText, which puts continue before close, unlike the JSON.
            vungle.verify(() -> Vungle.setIncentivizedFields("u", "t", "b", "continue", "close"));
            // With sound off, an empty options object plays muted.
            verify(built.get(12)).setMuted(true);
        }
    }

    @Test
    public void loadBannerBySize() {
        VunglePlugin.init("app");
        // Size 0 loads a banner and size 3 an MREC, and each is expected to report playable true
        // once.
        VunglePlugin.loadBanner("B", 0, 1);
        VunglePlugin.loadBanner("M", 3, 1);

        List<String> playable = sent("OnAdPlayable");
        assertEquals(2, playable.size());
        assertEquals(true, json(playable.get(0)).get("playable"));
        assertEquals(true, json(playable.get(1)).get("playable"));
    }

    @Test
    public void bannerRefusals() {
        // Each refusal adds one OnError, so indices 0 to 4 follow the order of the calls below.
        VunglePlugin.loadBanner("B", 0, 1);
        assertTrue(sent("OnError").get(0).startsWith("SDK is not initialized"));

        VunglePlugin.init("app");
        // An empty placement id is expected to be refused with SDK state is invalid.
        VunglePlugin.loadBanner("", 0, 1);
        assertTrue(sent("OnError").get(1).startsWith("SDK state is invalid"));

        VunglePlugin.loadAd("X");
        // Size 9 falls through to VUNGLE_DEFAULT in Utility, and this load is expected to fail
        // with a not supported message.
        VunglePlugin.loadBanner("X", 9, 1);
        assertTrue(sent("OnError").get(2).contains("not supported"));
        // The placement holds a full-screen ad, so the show goes on and stops at the size.
        VunglePlugin.showBanner("X", null);
        assertTrue(sent("OnError").get(3).startsWith("showBanner.onError: Error playing banner placement X"));

        // A placement that was never loaded gets the plug-in's own message from its banner lookup.
        VunglePlugin.showBanner("none", null);
        assertEquals("No banner loaded for placement none.", sent("OnError").get(4));
        // Across four loads, only one OnAdPlayable is expected, and no container is ever added.
        assertEquals(1, sent("OnAdPlayable").size());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void showPlacesTheBanner() {
        // Position 1 maps to top center, and size 0 is expected at 320 by 50 dp, so at density 2
        // the container is 640 by 100 px after the int cast truncates.
        FrameLayout layout = showBanner("B", 0, 1);

        View ad = layout.getChildAt(0);
        // Fully qualified because this package has its own VungleBanner class.
        assertTrue(ad instanceof com.vungle.warren.VungleBanner);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        assertEquals((int) (320 * density), params.width);
        assertEquals((int) (50 * density), params.height);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(List.of("B"), sent("OnAdStart"));
    }

    @Test
    public void showWrapsTheMrec() {
        FrameLayout layout = showBanner("M", 3, 3);

        RelativeLayout wrapper = (RelativeLayout) layout.getChildAt(0);
        // An MREC is expected inside a RelativeLayout wrapped around a VungleNativeAd, 250 dp tall
        // and centered for position 3.
        assertTrue(wrapper.getChildAt(0) instanceof VungleNativeAd);
        assertEquals((int) (250 * density), layout.getLayoutParams().height);
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity);
    }

    @Test
    public void moveSetsMarginsAtOnceAndPositionAtTheNextShow() {
        FrameLayout layout = showBanner("B", 0, 1);
        // Offsets are expected as raw margins, not scaled by density, and applied at once.
        VunglePlugin.setBannerOffset("B", 10, 20);
        VunglePlugin.setBannerPosition("B", 6);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        // The new position leaves the shown banner's gravity as it was.
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);

        VunglePlugin.closeBanner("B");
        // Same size, so loadBanner keeps the banner object and only stores position 6, which the
        // next show applies.
        VunglePlugin.loadBanner("B", 0, 6);
        VunglePlugin.showBanner("B", null);
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) container().getLayoutParams()).gravity);
    }

    @Test
    public void negativeOffsetsMoveFromTheOtherSide() {
        FrameLayout layout = showBanner("B", 0, 1);
        // A negative offset goes to the opposite margin: x of -30 gives a right margin of 30 with
        // left 0, and y of -20 gives a bottom margin of 20 with top 0.
        VunglePlugin.setBannerOffset("B", -30, -20);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        assertEquals(0, params.leftMargin);
        assertEquals(30, params.rightMargin);
        assertEquals(0, params.topMargin);
        assertEquals(20, params.bottomMargin);
    }

    @Test
    public void closeRemovesTheBannerAndItsOrientationWatch() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        // Adding an accelerometer gives the shown banner a sensor to listen on, and the listener
        // count tracks that watch.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        FrameLayout layout = showBanner("B", 0, 1);
        assertEquals(1, sensors.getListeners().size());
        VunglePlugin.closeBanner("B");

        // Close is expected to empty the container, leave a different last child in content and
        // send one OnAdEnd.
        assertEquals(0, layout.getChildCount());
        assertNotSame(layout, container());
        assertEquals(1, sent("OnAdEnd").size());
        // Pause and resume on a closed banner must not bring its sensor listener back.
        VunglePlugin.onPause();
        VunglePlugin.onResume();
        assertTrue(sensors.getListeners().isEmpty());
        VunglePlugin.loadBanner("B", 0, 1);
        VunglePlugin.showBanner("B", null);
        assertEquals(1, sensors.getListeners().size());
        // Another size replaces the placement's banner and closes the shown one.
        VunglePlugin.loadBanner("B", 3, 1);
        // One listener remains after the size change, while content is left empty.
        assertEquals(1, sensors.getListeners().size());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void closeFromTheUnityThreadWaitsOnlyForTheUiThread() throws InterruptedException {
        FrameLayout layout = showBanner("B", 0, 1);
        // An array lets the lambda write the elapsed time that the test thread reads after the
        // join.
        long[] took = new long[1];
        Thread unity = new Thread(() -> {
            long start = System.nanoTime();
            VunglePlugin.closeBanner("B");
            took[0] = System.nanoTime() - start;
        });
        unity.start();
        // This test thread is Robolectric's main thread, so it must keep idling the main looper
        // for the UI-thread work of close to run. Joining for 1 ms at a time lets it notice when
        // close has returned.
        while (unity.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            unity.join(1);
        }

        assertEquals(0, layout.getChildCount());
        // Finishing under 400 ms shows that close waited only for that UI work.
        assertTrue(took[0] < TimeUnit.MILLISECONDS.toNanos(400));
    }

    @Test
    public void pauseHidesAndResumeShows() {
        FrameLayout layout = showBanner("B", 0, 1);
        View ad = layout.getChildAt(0);

        VunglePlugin.onPause();
        // Pause is expected to hide the ad view with INVISIBLE, and resume to show it again in the
        // same container without rebuilding it.
        assertEquals(View.INVISIBLE, ad.getVisibility());
        VunglePlugin.onResume();
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertSame(layout, container());
        assertFalse(sent("OnAdStart").isEmpty());
    }
}
