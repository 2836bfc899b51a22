// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

/** Client singleton; holds the flag reader. */
public final class ul2 {
    public static final ul2 j = new ul2();

    public final Flags f = new Flags();

    private ul2() {
    }

    /** Reads flags. */
    public static final class Flags {
        public <T> T a(b0<T> flag) {
            return flag.value;
        }
    }
}
