// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/** Request data: network extras and test device ids. */
public class io2 {
    public final Bundle b = new Bundle();
    public final Set<String> d = new HashSet<>();
}
