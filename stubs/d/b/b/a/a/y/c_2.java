// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.a.y;

/** Listener told when initialization is complete. */
public interface c_2 {
    void a(b_2 initializationStatus);
}
