// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

/** Banner controller. */
public class ho2 {
    /** Ad manager; never null, its pause, resume and destroy do nothing. */
    public final om2 h = new om2();
}
