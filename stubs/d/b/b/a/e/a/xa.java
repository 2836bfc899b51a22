// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

import android.content.Context;

/** Shared helper, created by MainActivity on first use. */
public class xa {
    public static xa b;

    public xa() {
    }

    public void a(Context context, String unused) {
    }
}
