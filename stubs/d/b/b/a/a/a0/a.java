// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.a.a0;

import android.app.Activity;

import lib.base.kit.app.events.Listener;

/** Interstitial ad. Showing it displays nothing and reports the ad as closed at once. */
public class a {
    private Listener callback;

    /** Keeps the full-screen content callback. */
    public void a(Listener callback) {
        this.callback = callback;
    }

    /** "Shows" the ad: nothing is displayed, the callback is told it was dismissed. */
    public void b(Activity activity) {
        Listener current = callback;
        if (current != null) {
            current.onAdDismissedFullScreenContent();
        }
    }
}
