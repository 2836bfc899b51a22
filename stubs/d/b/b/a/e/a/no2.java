// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

import d.b.b.a.a.y.b_2;

/** Initialization status. */
public class no2 implements b_2 {
    public no2(mo2 manager) {
    }
}
