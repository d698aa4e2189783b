package tb.app.call.changer.voice.recorder.callvoicechanger.splashexit;

import android.app.Activity;
import android.os.Bundle;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

/**
 * Shows the privacy policy text; back returns to the splash screen.
 */
public class PolicyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
    }
}
