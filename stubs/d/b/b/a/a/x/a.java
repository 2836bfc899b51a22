// Stand-in for the ad SDK (serves no ads).
package d.b.b.a.a.x;

import android.util.Log;

/** Static helpers: null check and logging. */
public final class a {
    private static final String TAG = "Ads";

    private a() {
    }

    /** Returns the object, or throws NullPointerException with the message when it is null. */
    public static <T> T j(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }

    public static void v2(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    public static void p2(String message, Throwable error) {
        Log.e(TAG, message, error);
    }

    public static void B2(String message) {
        Log.i(TAG, message);
    }
}
