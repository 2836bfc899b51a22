// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

import android.content.Context;

/** Flags. */
public final class l0 {
    /** Off, so MainActivity takes its "initialization unavailable" branch. */
    public static final b0<Boolean> a3 = new b0<>(Boolean.FALSE);

    private l0() {
    }

    /** Loads the flags; nothing to load. */
    public static void a(Context context) {
    }
}
