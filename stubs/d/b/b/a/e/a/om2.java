// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

import android.os.RemoteException;

/** Ad manager. Banner pause, resume and destroy do nothing; an interstitial load succeeds at once. */
public class om2 {
    public void destroy() throws RemoteException {
    }

    /** Pause. */
    public void l() throws RemoteException {
    }

    /** Resume. */
    public void A() throws RemoteException {
    }

    /** Loads an ad: reports it loaded straight away. */
    public void E2(wk2 request, sk2<?> callback) throws RemoteException {
        callback.a();
    }
}
