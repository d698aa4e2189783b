package tb.app.call.changer.voice.recorder.callvoicechanger.splashexit.adClass;

import android.content.Context;

import tb.app.call.changer.voice.recorder.callvoicechanger.R;

/**
 * The AdMob and Facebook interstitial ids and the store link of the developer's other apps, read
 * from the string resources.
 */
public class AdModel {
    private final String adMobInter;
    private final String fbInter;
    private final String moreapp;

    public AdModel(Context context) {
        adMobInter = context.getString(R.string.admob_inter_id);
        fbInter = context.getString(R.string.fb_inter_id);
        moreapp = context.getString(R.string.more_apps_url);
    }

    public String getAdMobInter() {
        return adMobInter;
    }

    public String getFbInter() {
        return fbInter;
    }

    public String getMoreapp() {
        return moreapp;
    }
}
