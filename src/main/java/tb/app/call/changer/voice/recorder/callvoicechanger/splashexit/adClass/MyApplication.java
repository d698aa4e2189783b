/*
 * Each public show method follows one path: it builds an ad with a placement id read from string
 * resources, attaches a listener and starts an asynchronous load, and the listener's onAdLoaded
 * later hands the ready view to show, which puts it into the caller's frame. Facebook ads share
 * FbAdListener, whose onError clears the frame, while the AdMob path overrides only onAdLoaded.
 * The methods are static and keep no state between calls, so each call is a separate request.
 */
package tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.adClass;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

/**
 * The application: starts the Facebook Audience Network and places ads into the screens' ad
 * frames. Each show method requests one ad and puts it into the frame only once it has loaded; a
 * frame whose ad fails stays empty.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs once per process, before any activity is created, so the
        // Audience Network is started before any screen can call a Facebook show method.
        AudienceNetworkAds.initialize(this);
    }

    /**
     * Facebook native ad, full template, for the splash screen.
     */
    public static void showFBNativeAdSplash(final Activity activity, final FrameLayout frame) {
        final NativeAd nativeAd = new NativeAd(activity, activity.getString(R.string.fb_native_id));
        nativeAd.setAdListener(new FbAdListener(frame) {
            @Override
            public void onAdLoaded(Ad ad) {
                // The template is rendered only here because it needs the loaded ad's content; it
                // is a 300 dp view.
                show(frame, NativeAdView.render(activity, nativeAd, NativeAdView.Type.HEIGHT_300));
            }
        });
        // Returns at once; the frame keeps its earlier contents until the listener reports a load
        // or an error.
        nativeAd.loadAd();
    }

    /**
     * Facebook native banner ad, small template.
     */
    public static void showFBNativeBanner(final Activity activity, final FrameLayout frame) {
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(activity, activity.getString(R.string.fb_native_banner_id));
        nativeBannerAd.setAdListener(new FbAdListener(frame) {
            @Override
            public void onAdLoaded(Ad ad) {
                // Same path as the splash ad, but a NativeBannerAd rendered with the 100 dp banner
                // template.
                show(frame, NativeBannerAdView.render(activity, nativeBannerAd, NativeBannerAdView.Type.HEIGHT_100));
            }
        });
        nativeBannerAd.loadAd();
    }

    /**
     * Facebook 50 dp banner.
     */
    public static void showFBBanner(Activity activity, final FrameLayout frame) {
        // The view exists before loading but reaches the frame only in onAdLoaded, so no blank
        // banner shows while the request runs.
        final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity,
                activity.getString(R.string.fb_banner_id), AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new FbAdListener(frame) {
            @Override
            public void onAdLoaded(Ad ad) {
                show(frame, adView);
            }
        });
        adView.loadAd();
    }

    /**
     * AdMob banner.
     */
    public static void showAdBanner(Activity activity, FrameLayout frame) {
        showAdMob(activity, frame, activity.getString(R.string.admob_banner_id));
    }

    /**
     * AdMob ad for the exit screen.
     */
    public static void showGOOGLEAdvanceExit(Activity activity, FrameLayout frame) {
        showAdMob(activity, frame, activity.getString(R.string.admob_native_id));
    }

    private static void showAdMob(Activity activity, final FrameLayout frame, String adUnitId) {
        final AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                show(frame, adView);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Clearing first keeps at most one ad in the frame, even when a later call fills the same
     * frame again.
     */
    private static void show(FrameLayout frame, View ad) {
        frame.removeAllViews();
        frame.addView(ad);
    }

    /**
     * Facebook listener that empties the frame when the ad fails; subclasses show the loaded ad.
     */
    private abstract static class FbAdListener implements NativeAdListener {
        private final FrameLayout frame;

        FbAdListener(FrameLayout frame) {
            this.frame = frame;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // A failed request also removes any ad an earlier call placed, so the frame ends up
            // empty.
            frame.removeAllViews();
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
        }

        @Override
        public void onAdClicked(Ad ad) {
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}
