// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import d.b.b.a.a.y.c_2;

/** SDK settings singleton; MainActivity runs the initialization steps on it. */
public class mo2 {
    private static final mo2 INSTANCE = new mo2();

    /** Lock for the initialization state. */
    public final Object b = new Object();
    /** True while initialization is in progress. */
    public boolean d_4;
    /** True once initialization has finished. */
    public boolean e;
    /** Listeners waiting for initialization. */
    public final List<c_2> a_4 = new ArrayList<>();
    public final Settings c = new Settings();
    /** Request configuration; MainActivity only checks it is not null. */
    public final Object g = new Object();
    /** Initialization status. */
    public no2 h;

    public static mo2 e() {
        return INSTANCE;
    }

    /** Returns the initialization status. */
    public no2 a() {
        return h != null ? h : new no2(this);
    }

    /** Version string; it does not end in "0". */
    public String b() {
        return "stand-in-1";
    }

    public void d(Context context) {
    }

    /** Initialization callback passed to the settings. */
    public class a {
        public a(Object unused) {
        }
    }

    /** Settings calls made during initialization; they do nothing. */
    public static class Settings {
        public void m1(a callback) throws RemoteException {
        }

        public void C2(db adapterCreator) throws RemoteException {
        }

        public void v0() throws RemoteException {
        }

        public void z6(String unused, d.b.b.a.c.b_2<?> task) throws RemoteException {
        }
    }
}
