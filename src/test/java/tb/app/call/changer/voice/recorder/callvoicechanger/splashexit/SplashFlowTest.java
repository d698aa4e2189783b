/*
 * Robolectric tests for the launcher, splash and exit screens. Setup checks that the launcher
 * forwards to the splash screen and finishes. Each test then presses one splash button and reads
 * the activity it starts, the toast it shows or the file it writes. AppTestSupport.device prepares
 * the host side before any screen is built, and Device answers the permission request.
 */
package tb.app.call.changer.voice.recorder.callvoicechanger.splashexit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.dorsalia.host.Device;
import com.dorsalia.voiceeffects.AppTestSupport;
import com.dorsalia.voiceeffects.MainActivity;
import com.dorsalia.voiceeffects.OutputActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    private SplashActivity splash;

    @Before
    public void launch() throws Exception {
        AppTestSupport.device();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher's started intent is reused to build the splash, so the splash receives the
        // same extras.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
    }

    @Test
    public void startAsksPermissionsThenOpensHomeOnceTheAdFails() {
        splash.findViewById(R.id.iv_start).performClick();
        // Start must have made a permission request that can be granted.
        assertTrue(Device.grantPermissionRequest(splash.getApplication()));
        // Whatever opened so far is dropped: the home must come from the ad's failure.
        shadowOf(splash).clearNextStartedActivities();
        // Half a second of looper time lets the ad fail and the home open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareWritesIconAndSendsFileProviderUri() {
        // Shareapp is public and is called directly rather than through a view.
        splash.Shareapp();
        File icon = new File(splash.getExternalCacheDir(), "image.png");
        // The icon written to the cache must decode as a bitmap.
        assertNotNull(BitmapFactory.decodeFile(icon.getPath()));
        Intent chooser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file goes out as a content uri under the app's provider authority.
        assertEquals("content", uri.getScheme());
        assertEquals("tb.app.call.changer.voice.recorder.callvoicechanger.provider", uri.getAuthority());
    }

    @Test
    public void privacyOpensPolicyAndCreationsOpenSavedFiles() {
        splash.findViewById(R.id.iv_privacy).performClick();
        assertEquals(PolicyActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.iv_creation).performClick();
        assertEquals(OutputActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsNeedsNetwork() {
        ConnectivityManager cm = (ConnectivityManager) splash.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the button must show a toast and start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        splash.findViewById(R.id.iv_more).performClick();
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backOpensExitScreenWhoseButtonsCloseOrReturn() {
        splash.onBackPressed();
        Intent exit = shadowOf(splash).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), exit.getComponent().getClassName());
        // Two exit screens are built from the same intent, one for each button.
        FinishActivity cancel = Robolectric.buildActivity(FinishActivity.class, exit).setup().get();
        cancel.findViewById(R.id.img_cancel).performClick();
        assertTrue(cancel.isFinishing());
        // Cancel closes only the exit screen, and the splash stays open.
        assertFalse(splash.isFinishing());
        FinishActivity yes = Robolectric.buildActivity(FinishActivity.class, exit).setup().get();
        yes.findViewById(R.id.img_yes).performClick();
        assertTrue(yes.isFinishing());
    }
}
