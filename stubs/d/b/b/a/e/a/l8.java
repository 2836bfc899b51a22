// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

import android.content.Context;

/** Interstitial loader; it is also the interstitial it hands to the load callback. */
public class l8 extends d.b.b.a.a.a0.a {
    public final om2 b = new om2();

    public l8(Context context, String adUnitId) {
    }
}
