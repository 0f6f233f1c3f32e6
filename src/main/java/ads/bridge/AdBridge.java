package ads.bridge;

import formats.RewardedAd;
import formats.InterstitialAd;

import delegate.AdapterDelegate;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;

import core.AdUnit;
import core.AdLoadCallback;

import adapter.NetworkAdapter;
import formats.BannerAd;
import request.AdRequest;

public class AdBridge extends k_2 implements f_2 {

  /**
   * The one adapter built in the constructor goes to the delegate and to every interstitial,
   * rewarded and banner ad this bridge creates, so all of them share the request built from the ID
   * given at construction.
   */
  private NetworkAdapter adapter;

  public AdBridge(d_2 gmaScarAdMetadata, String gmaID) {
    super(gmaScarAdMetadata);
    // The adapter has to exist before the delegate is built, because the delegate receives it on
    // the next line.
    adapter = new NetworkAdapter(new AdRequest(gmaID));
    a = new AdapterDelegate(adapter);
  }

  @Override
  public void d(Context context, final AdUnit adUnit, final i_2 gmaScarInterstitialAd) {
    // A new interstitial is built on each call, but it is recorded only when its load callback
    // fires, so an ad that never loads is never stored.
    final InterstitialAd interstitialAd =
        new InterstitialAd(
            context, adapter, adUnit, d, gmaScarInterstitialAd);
    // The ad's b call is not made directly here; it is wrapped in a Runnable that is handed to
    // l_2.a.
    l_2.a(
        new Runnable() {
          @Override
          public void run() {
            interstitialAd.b(
                new AdLoadCallback() {
                  // Entries are keyed by the unit's c() value, so a later load for the same unit
                  // puts under the same key as an earlier one.
                  @Override
                  public void onAdLoaded() {
                    // Keep the loaded ad so it can be shown later
                    b.put(adUnit.c(), interstitialAd);
                  }
                });
          }
        });
  }

  @Override
  public void f(Context context, final AdUnit adUnit, final h_2 gmaScarRewardedAd) {
    // This takes the same path as the interstitial load: build the ad, run its b call inside a
    // Runnable given to l_2.a, and store it on load.
    final RewardedAd rewardedAd =
        new RewardedAd(
            context, adapter, adUnit, d, gmaScarRewardedAd);
    l_2.a(
        new Runnable() {
          @Override
          public void run() {
            rewardedAd.b(
                new AdLoadCallback() {
                  @Override
                  public void onAdLoaded() {
                    // Keep the loaded ad so it can be shown later
                    b.put(adUnit.c(), rewardedAd);
                  }
                });
          }
        });
  }

  @Override
  public void g(
      Context context,
      RelativeLayout relativeLayout,
      AdUnit adUnit,
      int width,
      int height,
      g_2 gmaScarBannerAd) {

    // Unlike the other two formats, the banner takes the layout and size, and this class never
    // stores it after it loads.
    final BannerAd bannerView =
        new BannerAd(
            context,
            relativeLayout,
            adapter,
            adUnit,
            width,
            height,
            d,
            gmaScarBannerAd);
    l_2.a(
        new Runnable() {
          @Override
          public void run() {
            // Banners are loaded without a load callback
            bannerView.b(null);
          }
        });
  }
}
