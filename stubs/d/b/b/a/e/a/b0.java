// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

/** A flag with its value. */
public final class b0<T> {
    final T value;

    public b0(T value) {
        this.value = value;
    }
}
