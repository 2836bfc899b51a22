// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

import d.b.b.a.a.y.c_2;

/** Tells an initialization listener the status. */
public class oo2 implements Runnable {
    private final mo2 manager;
    private final c_2 listener;

    public oo2(mo2 manager, c_2 listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(manager.a());
    }
}
