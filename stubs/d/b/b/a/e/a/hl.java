// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

import android.os.Handler;
import android.os.Looper;

/** Holds a Handler on the main looper. */
public final class hl {
    public static final Handler b = new Handler(Looper.getMainLooper());

    private hl() {
    }
}
