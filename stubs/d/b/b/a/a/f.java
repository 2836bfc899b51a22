// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.a;

/** Ad size. */
public final class f {
    /** Banner size used by the game. */
    public static final f h = new f();

    private f() {
    }
}
