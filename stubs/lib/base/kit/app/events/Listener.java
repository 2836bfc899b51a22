// Stand-in for the ad SDK (serves no ads).
package lib.base.kit.app.events;

/** Full-screen content callback; subclasses override the methods they need. */
public class Listener {
    public Listener() {
    }

    /** Called when the full-screen ad is closed. */
    public void onAdDismissedFullScreenContent() {
    }
}
