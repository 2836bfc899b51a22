// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

import d.b.b.a.a.a0.b_2;

/** Passes a loaded ad to its load callback. */
public class sk2<T extends d.b.b.a.a.a0.a> {
    private final b_2 callback;
    private final T ad;

    public sk2(b_2 callback, T ad) {
        this.callback = callback;
        this.ad = ad;
    }

    /** Reports the ad as loaded. */
    void a() {
        callback.onAdLoaded(ad);
    }
}
