// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

import android.content.Context;

/** Initialization task handed to the settings; unused. */
public class lo2 {
    public lo2(mo2 manager, Context context) {
    }
}
