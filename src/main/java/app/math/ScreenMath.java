package app.math;

public class ScreenMath {
    /** Moves v so that size / d is the origin, then scales it by k. */
    public static float toCentered(float size, float d, float v, float k) {
        // size 1080, d 2 and v 540 give 0; v 1080 gives 540 * k.
        return (v - size / d) * k;
    }
}
