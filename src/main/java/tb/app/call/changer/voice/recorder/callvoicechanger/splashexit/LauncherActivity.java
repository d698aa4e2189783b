package tb.app.call.changer.voice.recorder.callvoicechanger.splashexit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.adClass.AdModel;

/**
 * The app's entry point: loads the ad settings every later screen reads from adModel, opens the
 * splash screen and closes itself, so back from the splash leaves the app.
 */
public class LauncherActivity extends Activity {
    public static AdModel adModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adModel = new AdModel(this);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
