// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.a.a0;

/** Interstitial load callback; subclasses override the methods they need. */
public abstract class b_2 {
    /** Called with the loaded interstitial. */
    public void onAdLoaded(a interstitialAd) {
    }
}
