// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.a;

import android.os.Bundle;

/** Ad request. */
public class e_2 {
    public e_2(a builder) {
    }

    /** Ad request builder. */
    public static class a {
        public a() {
        }

        /** Adds the extras for an adapter class; they are ignored. */
        public a a(Class<?> adapterClass, Bundle extras) {
            return this;
        }
    }
}
