/*
 * Runs the home screen, from which the user starts the voice changer, shares the app, views saved
 * output, rates the app, reads the policy or opens more apps. On Android M and later, Start and
 * Share first request storage and audio permissions, and the perclick field remembers which button
 * led to the request. Start then shows a progress dialog, stores the MainActivity intent in a
 * field and loads a Facebook interstitial. That interstitial's listener launches the stored intent
 * once the ad is dismissed or fails. An AdMob interstitial is also loaded at creation and reloaded
 * each time one closes.
 */
package tb.app.call.changer.voice.recorder.callvoicechanger.splashexit;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dorsalia.voiceeffects.MainActivity;
import com.dorsalia.voiceeffects.OutputActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;
import tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.adClass.Constant;
import tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.adClass.MyApplication;

public class SplashActivity extends Activity implements View.OnClickListener {
    private ImageView iv_creation;
    private ImageView iv_share;
    private ImageView iv_start;
    /**
     * Progress dialog shown while the Facebook interstitial loads; each callback that ends the
     * wait dismisses it if it is still visible.
     */
    private ProgressDialog dialogAd;
    /**
     * Target activity launched by the interstitial listener after dismissal or error; set just
     * before each load.
     */
    private Intent intent;
    /**
     * 1 for Start and 2 for Share; set before Mpermission so the asynchronous permission callback
     * knows which action to run.
     */
    int perclick;
    private ImageView iv_privacy, iv_more, iv_rate;

    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    private InterstitialAd interstitialAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        AdSettings.addTestDevice("");
        dialogAd = new ProgressDialog(SplashActivity.this);
        dialogAd.setMessage("Ads Loading Please Wait....");
        // The AdMob interstitial object must exist before loadAdmobAd, which skips the request
        // while the field is null.
        initAdmobFullAd(SplashActivity.this);
        loadAdmobAd();
        MyApplication.showFBNativeAdSplash(this, findViewById(R.id.fb_native_splash));
        inIT();
    }

    private void inIT() {
        iv_rate = findViewById(R.id.iv_rate);
        iv_privacy = findViewById(R.id.iv_privacy);
        iv_more = findViewById(R.id.iv_more);
        iv_rate.setOnClickListener(this);
        iv_privacy.setOnClickListener(this);
        iv_more.setOnClickListener(this);

        iv_start = findViewById(R.id.iv_start);
        iv_share = findViewById(R.id.iv_share);
        iv_creation = findViewById(R.id.iv_creation);
        iv_start.setOnClickListener(this);
        iv_creation.setOnClickListener(this);
        iv_share.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_start:
                perclick = 1;
                // Below M, runtime permissions do not apply, so the ad and navigation run directly
                // without Dexter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Mpermission();
                } else {
                    // The dialog is shown before loading starts and stays up until the Facebook
                    // listener reports a load or an error.
                    dialogAd.show();
                    intent = new Intent(SplashActivity.this, MainActivity.class);
                    loadIntersititalFbAds();
                }
                break;
            case R.id.iv_share:
                perclick = 2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Mpermission();
                } else {
                    Shareapp();
                }
                break;
            case R.id.iv_creation:
                // Opens saved output directly; no permission check or ad comes before it.
                startActivity(new Intent(SplashActivity.this, OutputActivity.class));
                break;
            case R.id.iv_rate:
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SplashActivity.this,
                            "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_privacy:
                Intent i1 = new Intent(SplashActivity.this, PolicyActivity.class);
                startActivity(i1);
                break;
            case R.id.iv_more:
                // Checks connectivity first; offline taps only show a toast and never parse the
                // link.
                if (Constant.CheckNet(SplashActivity.this)) {

                    // The link comes from the ad model held on LauncherActivity and is read at tap
                    // time.
                    Uri uri1 = Uri.parse(LauncherActivity.adModel.getMoreapp());
                    // This local shadows the intent field, so the MainActivity target stored for
                    // the interstitial is left unchanged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SplashActivity.this,
                                "You don't have Google Play installed",
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(SplashActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    private Uri urishare;

    public void Shareapp() {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_foreground);
        // The icon is written to image.png in the external cache, replacing any file from an
        // earlier share.
        File file = new File(getExternalCacheDir() + "/" + "image.png");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            // A failure to write the icon is rethrown unchecked, so no share chooser opens in that
            // case.
            throw new RuntimeException(e);
        }
        Intent shareintent = new Intent(Intent.ACTION_SEND);
        shareintent.setType("image/*");
        shareintent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        // From API 23 the file is exposed through the FileProvider authority as a content URI;
        // older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT >= 23) {
            urishare = FileProvider.getUriForFile(this, "tb.app.call.changer.voice.recorder.callvoicechanger.provider", file);
        } else {
            urishare = Uri.fromFile(file);
        }
        shareintent.putExtra(Intent.EXTRA_STREAM, urishare);
        startActivity(Intent.createChooser(shareintent, "Share Image using"));
    }

    /**
     * Asks for storage read, storage write and audio recording together and acts only when all
     * three are granted. If any of them is denied, the tap has no further effect.
     */
    public void Mpermission() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO
                )
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            // Reads perclick at callback time, so it reflects the last Start or
                            // Share tap.
                            if (perclick == 1) {
                                dialogAd.show();
                                intent = new Intent(SplashActivity.this, MainActivity.class);
                                loadIntersititalFbAds();
                            } else if (perclick == 2) {
                                Shareapp();
                            }
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Resumes the request immediately without showing any rationale to the
                        // user.
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful result for request code 10 closes this screen; other results are
            // ignored.
            if (requestCode == 10) {
                finish();
            }
        }

    }

    /**
     * Builds the AdMob interstitial with the unit id from the ad model. Its listener reloads it on
     * close so a fresh ad is ready for the next show.
     */
    private void initAdmobFullAd(Context context) {
        mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(context);
        mInterstitialAdMob.setAdUnitId(LauncherActivity.adModel.getAdMobInter());
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
                // Reloading after close keeps one AdMob ad ready for the next show.
                loadAdmobAd();
            }
        });
    }

    private void loadAdmobAd() {
        // Skips the request when the object was never created or an ad is already loaded, so a
        // loaded ad is not requested again.
        if (mInterstitialAdMob != null && !mInterstitialAdMob.isLoaded()) {
            AdRequest adReq = new AdRequest.Builder().build();
            mInterstitialAdMob.loadAd(adReq);

        }
    }

    private void showAdmobInterstitial() {
        // Shows the ad only when loading has finished; otherwise the call does nothing.
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            mInterstitialAdMob.show();
        }
    }

    /**
     * Every path out of the load ends in navigation. An error launches intent right away, and a
     * loaded ad is shown and launches it on dismissal.
     */
    private void loadIntersititalFbAds() {
        // A new Facebook interstitial is created per tap; the progress dialog stays up until it
        // loads or fails. The one of an earlier tap is destroyed first.
        if (interstitialAds != null) {
            interstitialAds.destroy();
        }
        interstitialAds = new InterstitialAd(SplashActivity.this, LauncherActivity.adModel.getFbInter());
        interstitialAds.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("hello", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (dialogAd.isShowing()) {
                    dialogAd.dismiss();
                }
                // Navigation waits until the ad closes, so the user sees the ad before
                // MainActivity opens.
                startActivity(intent);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("hello", "Interstitial ad failed to load: " + adError.getErrorMessage());
                if (dialogAd.isShowing()) {
                    dialogAd.dismiss();
                }
                startActivity(intent);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("hello", "Interstitial ad is loaded and ready to be displayed!");
                if (dialogAd.isShowing()) {
                    dialogAd.dismiss();
                }
                // Show the ad
                interstitialAds.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("hello", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("hello", "Interstitial ad impression logged!");
            }
        });
        interstitialAds.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the last Facebook interstitial before the activity is torn down.
        if (interstitialAds != null) {
            interstitialAds.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this screen stays in the back stack and Cancel on FinishActivity
        // returns here.
        Intent intent = new Intent(SplashActivity.this, FinishActivity.class);
        startActivity(intent);
    }
}
