// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

/** Adapter creator handed to the settings; unused. */
public class db {
    public db() {
    }
}
