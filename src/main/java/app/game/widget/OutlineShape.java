/*
 * Builds a widget shape from a fixed table of 44 rectangles laid out in a 104 by 58 unit box, then
 * fits it to destRect and colors it per vertex. The rectangles become triangle vertices, a
 * trailing group is shifted, and the whole set is centred and scaled. The results go into the
 * inherited vertexCount, vertices and colors fields.
 */
package app.game.widget;

import app.color.Palette;
import app.render2.SpriteRenderer;
import app.gl.GlUtils;

public class OutlineShape extends ImageButton {
    public OutlineShape(SpriteRenderer spriteRenderer,
                        float[] destRect, float[] srcRect, float angle) {
        super(spriteRenderer, destRect, srcRect, angle);
        float[] result;
        // rectangles as x, y, width, height
        float[] vertexArray = GlUtils.rectsToTriangles(new float[]{
                8,0, 88, 2, 4, 2, 4, 2, 2, 4, 2, 4, 0, 8,
                2, 42, 2, 50, 2, 4, 4, 54, 4, 2, 8, 56, 88, 2,
                96, 54, 4, 2, 100, 50, 2, 4, 102, 8, 2, 42, 100, 4,
                2, 4, 96, 2, 4, 2, 8, 2, 88, 2, 4, 4,
                4, 2, 2, 8, 2, 2, 96, 4, 4, 2, 100, 8,
                2, 2, 8, 4, 88, 2, 4, 6, 96, 4, 2, 10,
                100, 20, 2, 30, 100, 20, 4, 50, 96, 4, 8, 54,
                88, 2, 0, 0, 10, 3, 7, 3, 3, 4, 0, 7,
                10, 3, 0, 10, 3, 3, 0, 13, 10, 3, 13, 0,
                3, 16, 16, 7, 6, 3, 22, 0, 3, 16, 28, 0,
                3, 13, 31, 3, 6, 3, 31, 13, 6, 3, 37, 0,
                3, 13, 43, 0, 3, 16, 46, 3, 6, 3, 46, 13,
                6, 3, 52, 0, 3, 3, 52, 6, 3, 7, 58, 0,
                3, 16, 61, 0, 7, 3, 61, 7, 7, 3, 61, 13,
                7, 3
        });
        // offset the vertices of the last 21 rectangles.
        for (int i = 138; i < 264; ++i) {
            // Each vertex takes two floats, so indices 138 to 263 move 18 on x and 21 on y.
            vertexArray[i * 2] += 18;
            vertexArray[i * 2 + 1] += 21;
        }
        result = vertexArray;
        // Moves the centre of the 104 by 58 box to the origin, so the scale below grows the shape
        // about its middle.
        GlUtils.translate(result, -52, -29);
        // If destRect[0] is 208 and destRect[1] is 58, the factors are 2 and 1, so x spans -104 to
        // 104.
        GlUtils.scale(result, destRect[0] / 104, destRect[1] / 58);
        vertexCount = result.length / 2;
        vertices = GlUtils.createFloatBuffer(result);
        float[] brown =
                {214 / 255.f, 190 / 255.f, 155 / 255.f, 1};
        float[] lightGrey =
                {237 / 255.f, 237 / 255.f, 237 / 255.f, 1};
        float[] white =
                {250 / 255.f, 250 / 255.f, 250 / 255.f, 1};
        float[] cream =
                {252 / 255.f, 120 / 255.f, 88 / 255.f, 1};
        // The ranges below cover vertices 0 to 263 with no gap or overlap: 72+30+18+18 gives 138,
        // and then 126 more follow.
        float[] texColors = new float[vertexCount * 4];
        Palette.fillColors(texColors, Palette.plum, 0, 72);
        Palette.fillColors(texColors, brown, 72, 30);
        Palette.fillColors(texColors, lightGrey, 72 + 30, 18);
        Palette.fillColors(texColors, white, 72 + 30 + 18, 18);
        Palette.fillColors(texColors, cream, 138, 126);
        colors = GlUtils.createFloatBuffer(texColors);
    }
}
