/*
 * Stand-in for the consent SDK's helper, which cannot be had here: with no consent service to ask,
 * it answers at once that no consent was gathered, and the app goes on.
 */
package app.consent;

import android.app.Activity;

public class ConsentHelper {

    public interface Callback {
        void onError();

        void onResult(boolean consentReady);
    }

    public static void requestConsent(Activity activity, Callback callback) {
        callback.onResult(false);
    }
}
