// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

import android.content.Context;

/** Ad request in the form the ad manager takes. */
public final class wk2 {
    private wk2() {
    }

    public static wk2 a(Context context, fo2 request) {
        return new wk2();
    }
}
