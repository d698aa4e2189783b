/*
 * Shows a fullscreen exit screen with a native ad and three buttons. Cancel closes only this
 * screen and returns to the activity that opened it. Yes closes every activity of the task
 * affinity, and Rate opens the app's Play Store page.
 */
package tb.app.call.changer.voice.recorder.callvoicechanger.splashexit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;
import tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.adClass.MyApplication;

public class FinishActivity extends Activity {
    private ImageView iv_yes;
    private ImageView iv_cancel;
    private ImageView rate_now;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this stays ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_finish);
        // The ad fills the view with id fb_native_exit, which exists only after setContentView
        // above.
        MyApplication.showGOOGLEAdvanceExit(this, findViewById(R.id.fb_native_exit));
        inIT();
    }

    private void inIT() {
        iv_cancel = findViewById(R.id.img_cancel);
        rate_now = findViewById(R.id.rate_now);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_yes = findViewById(R.id.img_yes);
        iv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAffinity finishes this activity and all those below it in the task that
                // share its affinity, so the app exits instead of going back.
                finishAffinity();
            }
        });


        rate_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(FinishActivity.this,
                            "You don't have Google Play installed",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
