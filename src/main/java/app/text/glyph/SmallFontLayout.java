/*
 * Builds a 94-glyph font from a 512 by 512 texture atlas by filling the inherited vertex and
 * texture templates with one 12-float quad per slot, then adds a blank 95th slot. Glyphs sit in
 * four rows of 24, 24, 24 and 22 cells, each 62 pixels tall, with widths taken from the width
 * table in order.
 */
package app.text.glyph;

import app.gl.GlUtils;

public class SmallFontLayout extends GlyphLayout {
    public SmallFontLayout(int textureId) {
        super(textureId);
        float[] glyphWidths = {21.0f, 11.0f, 20.0f, 20.0f, 21.0f, 20.0f, 20.0f, 20.0f, 20.0f, 20.0f, 24.0f, 19.0f, 19.0f, 22.0f, 16.0f, 17.0f, 22.0f, 21.0f, 7.0f, 14.0f, 22.0f, 16.0f, 30.0f, 21.0f, 24.0f, 19.0f, 25.0f, 21.0f, 19.0f, 20.0f, 21.0f, 22.0f, 36.0f, 23.0f, 23.0f, 22.0f, 18.0f, 19.0f, 14.0f, 18.0f, 18.0f, 14.0f, 19.0f, 18.0f, 8.0f, 8.0f, 20.0f, 6.0f, 30.0f, 19.0f, 19.0f, 18.0f, 19.0f, 12.0f, 15.0f, 12.0f, 18.0f, 20.0f, 29.0f, 22.0f, 21.0f, 18.0f, 8.0f, 17.0f, 25.0f, 22.0f, 30.0f, 26.0f, 8.0f, 11.0f, 12.0f, 19.0f, 21.0f, 10.0f, 11.0f, 7.0f, 31.0f, 8.0f, 10.0f, 29.0f, 21.0f, 30.0f, 17.0f, 41.0f, 15.0f, 32.0f, 15.0f, 31.0f, 34.0f, 9.0f, 16.0f, 6.0f, 15.0f, 33.0f};
        int[] rowCounts = {24, 24, 24, 22};
        float[] atlasCursor = {1.0f, 1.0f};
        // 95 slots of 12 floats: the 94 measured glyphs plus the blank slot that TextRenderer uses
        // for unmapped characters.
        this.vertices = new float[1140];
        this.texCoords = new float[1140];
        int glyphIndex = 0;
        // Walk the atlas row by row, placing each glyph right after the previous one
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < rowCounts[row]; column++) {
                // The width argument is the glyph's pixel width over the 62-pixel cell height,
                // e.g. 31 / 62 = 0.5 against a height argument of 1.0.
                System.arraycopy(GlUtils.createOffsetRectangle(glyphWidths[glyphIndex] / 62.0f, 1.0f, 0.0f, -0.06451613f), 0, this.vertices, glyphIndex * 12, 12);
                System.arraycopy(GlUtils.createAtlasTexCoords(512.0f, 512.0f, atlasCursor[0], atlasCursor[1], glyphWidths[glyphIndex], 62.0f), 0, this.texCoords, glyphIndex * 12, 12);
                // Glyphs are packed with a 2-pixel gap, e.g. starting at x=1 a 21-pixel glyph
                // moves the cursor to 24.
                atlasCursor[0] = atlasCursor[0] + glyphWidths[glyphIndex] + 2.0f;
                glyphIndex++;
            }
            atlasCursor[0] = 1.0f;
            // Each row starts back at x=1 and sits 64 pixels lower: the 62-pixel cell plus the
            // same 2-pixel gap.
            atlasCursor[1] = atlasCursor[1] + 64.0f;
        }
        // Last slot is an empty glyph used for unsupported characters
        System.arraycopy(GlUtils.createAtlasTexCoords(512.0f, 512.0f, 0.0f, 0.0f, 0.0f, 0.0f), 0, this.texCoords, glyphIndex * 12, 12);
        System.arraycopy(GlUtils.createRectangle(0.16129032f, 1.0f), 0, this.vertices, glyphIndex * 12, 12);
    }
}
