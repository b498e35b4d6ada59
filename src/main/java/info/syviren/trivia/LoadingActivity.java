/*
 * Shows the loading layout and asks for consent. Whichever callback answers, it configures ads on
 * a new thread, stores a shared interstitial in MainActivity's static field, then opens
 * MainActivity and finishes itself.
 */
package info.syviren.trivia;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdManager;

import app.consent.ConsentHelper;

import info.syviren.trivia.activities.MainActivity;

import java.util.Arrays;

public class LoadingActivity extends AppCompatActivity {

    private void runInitInBackground() {
        new Thread(() -> initAndOpenMain()).start();
    }

    private void initAndOpenMain() {
        AdManager.configure(this, true,
                Arrays.asList(getResources().getStringArray(R.array.admob_test_devices)));
        MainActivity.interstitialAd = new AdManager(getString(R.string.insterstitialAdmobId),
                "MainActivity");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_loading);
        // Both callbacks run the same initialization, so the app moves on whether consent was
        // obtained or the request failed.
        ConsentHelper.requestConsent(this, new ConsentHelper.Callback() {
            @Override
            public void onError() {
                runInitInBackground();
            }

            @Override
            public void onResult(boolean consentReady) {
                runInitInBackground();
            }
        });
    }
}
