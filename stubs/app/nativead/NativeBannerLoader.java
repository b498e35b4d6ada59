/*
 * Stand-in for the ad SDK's native banner loader, which cannot be had here: there is no ad network,
 * so every load reports a failure to its listener.
 */
package app.nativead;

import android.content.Context;

import app.adload.AdLoadError;

import com.google.android.ads.nativetemplates.TemplateView;

public class NativeBannerLoader {

    public interface Listener {
        void onLoaded();

        void onFailed(AdLoadError error);
    }

    private Listener listener;

    public NativeBannerLoader(String adUnitId, TemplateView template, String tag, boolean testMode) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        listener.onFailed(new AdLoadError());
    }
}
