/*
 * Builds a multicoloured logo button from a fixed list of rectangles in a 104 by 58 design grid,
 * which are turned into triangles, fitted to rect and coloured by vertex range. Drawing and
 * pressing come from ImageButton.
 */
package app.game.widget;

import app.color.Palette;
import app.gl.GlUtils;
import app.render2.SpriteRenderer;

/**
 * ImageButton with a custom vertex-colored shape.
 */
public class LogoButton extends ImageButton
{

    public LogoButton(SpriteRenderer renderer, float[] rect, float[] pos, float scale)
    {
        super(renderer, rect, pos, scale);

        float[] logo = GlUtils.rectsToTriangles(new float[] {
            8f, 0f,  88f, 2f,  4f, 2f,  4f, 2f,  2f, 4f,  2f, 4f,  0f, 8f,   2f, 42f, 2f, 50f, 2f, 4f,
            4f, 54f,  4f, 2f,  8f, 56f,  88f, 2f,  96f, 54f,  4f, 2f,  100f, 50f,  2f, 4f, 102f, 8f,
            2f, 42f,  100f, 4f,  2f, 4f,  96f, 2f,  4f, 2f,  8f, 2f,  88f, 2f,  4f, 4f, 4f, 2f,
            2f, 8f,   2f, 2f,  96f, 4f,  4f, 2f,  100f, 8f,  2f, 2f,  8f, 4f,  88f, 2f, 4f, 6f,
            96f, 4f,  2f, 10f,  100f, 20f,  2f, 30f,  100f, 20f,  4f, 50f,  96f, 4f,  8f, 54f,
            88f, 2f,  46f, 18f,  4f, 24f,  50f, 20f,  2f, 20f,  52f, 22f,  2f, 16f,  54f, 24f,
            2f, 12f,  56f, 26f,  2f, 8f,  58f, 28f,  2f, 4f });
        // Shifting by half the grid centres the logo on the origin, then scaling maps 104 by 58
        // onto rect; a rect of {1.04, 0.58} gives a factor of 0.01 on both axes.
        GlUtils.translate(logo, -52f, -29f);
        GlUtils.scale(logo, rect[0] / 104f, rect[1] / 58f);
        // Two floats per vertex; the vertex count sizes the colour array.
        vertexCount = logo.length / 2;
        this.vertices = GlUtils.createFloatBuffer(logo);
        float[] dark = new float[] { 0.8392157f, 0.74509805f, 0.60784316f, 1f };
        float[] light = new float[] { 0.92941177f, 0.92941177f, 0.92941177f, 1f };
        float[] white = new float[] { 0.98039216f, 0.98039216f, 0.98039216f, 1f };
        float[] green = new float[] { 0f, 0.65882355f, 0.28235295f, 1f };

        // Four floats per vertex, in RGBA order.
        float[] colors = new float[vertexCount * 4];
        // The five ranges run back to back, 72 + 30 + 18 + 18 + 36 = 174, so they assume the
        // triangles come out grouped by colour in this order; changing the rectangle list means
        // updating these starts and counts.
        Palette.fillColors(colors, Palette.plum, 0, 72);
        Palette.fillColors(colors, dark, 72, 30);
        Palette.fillColors(colors, light, 102, 18);
        Palette.fillColors(colors, white, 120, 18);
        Palette.fillColors(colors, green, 138, 36);
        this.colors = GlUtils.createFloatBuffer(colors);

    }
}
