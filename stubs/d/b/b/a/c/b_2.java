// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.c;

/** Wraps an object to pass it to the SDK. */
public final class b_2<T> {
    public b_2(T value) {
    }
}
