// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.a.y;

/** Initialization status. */
public interface b_2 {
}
