// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.e.a;

/** Ad request built from the request data. */
public class fo2 {
    public fo2(io2 requestData) {
    }
}
