/*
 * Holds fixed RGBA colors as four floats from 0 to 1, and fills flat per-vertex color arrays with
 * four floats per vertex for a single color. repeatColor builds a new array, while fillColors
 * writes into a slice of an existing one.
 */
package app.color;

public class Palette {
    public static final float[] white = {1, 1, 1, 1};
    public static final float[] orange = {228 / 255.f, 126 / 255.f, 0, 1};
    public static final float[] slate = {58 / 255.f, 93 / 255.f, 115 / 255.f, 1};
    public static final float[] steel = {149 / 255.f, 178 / 255.f, 196 / 255.f, 1};
    public static final float[] plum = {83 / 255.f, 56 / 255.f, 70 / 255.f, 1};
    public static final float[] coral = {236 / 255.f, 89 / 255.f, 89 / 255.f, 1};
    public static final float[] lightGreen = {144 / 255.f, 238 / 255.f, 144 / 255.f, 1};

    /**
     * Returns count copies of the first four entries of color, back to back; a count of 0 gives an
     * empty array.
     */
    public static float[] repeatColor(float[] color, int count) {
        float[] list = new float[count * 4];
        int index = 0;
        for (int i = 0; i < count; ++i) {
            list[index++] = color[0];
            list[index++] = color[1];
            list[index++] = color[2];
            list[index++] = color[3];
        }
        return list;
    }

    /**
     * Writes rgb into vertex slots offset to offset+count-1, each slot being four floats; for
     * example offset 72 and count 30 fill floats 288 to 407.
     */
    public static void fillColors(float[] source, float[] rgb, int offset, int count) {
        for (int i = offset; i < offset + count; ++i) {
            source[i * 4] = rgb[0];
            source[i * 4 + 1] = rgb[1];
            source[i * 4 + 2] = rgb[2];
            source[i * 4 + 3] = rgb[3];
        }
    }
}
