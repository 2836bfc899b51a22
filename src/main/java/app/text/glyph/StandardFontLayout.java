/*
 * Builds a 94-glyph font from a 512 by 512 texture atlas by filling the inherited vertex and
 * texture templates with one 12-float quad per slot, then adds a blank 95th slot. Glyphs sit in
 * six rows of 15, 15, 14, 17, 21 and 12 cells, each 62 pixels tall, with widths read from the
 * width table in order.
 */
package app.text.glyph;

import app.gl.GlUtils;

public class StandardFontLayout extends GlyphLayout {
    public StandardFontLayout(int textureId) {
        super(textureId);
        float[] glyphWidths = {44.0f, 14.0f, 29.0f, 30.0f, 30.0f, 29.0f, 30.0f, 29.0f, 28.0f, 30.0f, 38.0f, 29.0f, 39.0f, 33.0f, 25.0f, 24.0f, 42.0f, 32.0f, 8.0f, 19.0f, 31.0f, 24.0f, 47.0f, 33.0f, 44.0f, 28.0f, 43.0f, 27.0f, 30.0f, 31.0f, 33.0f, 38.0f, 56.0f, 39.0f, 34.0f, 38.0f, 33.0f, 32.0f, 29.0f, 32.0f, 32.0f, 20.0f, 33.0f, 28.0f, 8.0f, 15.0f, 25.0f, 7.0f, 42.0f, 28.0f, 33.0f, 32.0f, 33.0f, 20.0f, 23.0f, 19.0f, 29.0f, 30.0f, 43.0f, 32.0f, 30.0f, 31.0f, 8.0f, 25.0f, 39.0f, 30.0f, 51.0f, 36.0f, 12.0f, 19.0f, 19.0f, 19.0f, 26.0f, 8.0f, 26.0f, 8.0f, 19.0f, 9.0f, 8.0f, 22.0f, 25.0f, 22.0f, 27.0f, 47.0f, 16.0f, 19.0f, 15.0f, 34.0f, 31.0f, 12.0f, 25.0f, 7.0f, 25.0f, 30.0f};
        int[] rowCounts = {15, 15, 14, 17, 21, 12};
        float[] atlasCursor = {1.0f, 1.0f};
        // 95 slots of 12 floats: the 94 measured glyphs plus the blank slot that TextRenderer uses
        // for unmapped characters.
        this.vertices = new float[1140];
        this.texCoords = new float[1140];
        int glyphIndex = 0;
        // Walk the atlas row by row, placing each glyph right after the previous one
        for (int row = 0; row < 6; row++) {
            for (int column = 0; column < rowCounts[row]; column++) {
                // The width argument is the pixel width over the 62-pixel cell height, e.g. 44 /
                // 62 is about 0.71 for the first glyph.
                System.arraycopy(GlUtils.createOffsetRectangle(glyphWidths[glyphIndex] / 62.0f, 1.0f, 0.0f, -0.048387095f), 0, this.vertices, glyphIndex * 12, 12);
                System.arraycopy(GlUtils.createAtlasTexCoords(512.0f, 512.0f, atlasCursor[0], atlasCursor[1], glyphWidths[glyphIndex], 62.0f), 0, this.texCoords, glyphIndex * 12, 12);
                // A 2-pixel gap follows each glyph, so the first glyph starting at x=1 moves the
                // cursor to 47.
                atlasCursor[0] = atlasCursor[0] + glyphWidths[glyphIndex] + 2.0f;
                glyphIndex++;
            }
            atlasCursor[0] = 1.0f;
            atlasCursor[1] = atlasCursor[1] + 64.0f;
        }
        // Last slot is an empty glyph used for unsupported characters
        System.arraycopy(GlUtils.createAtlasTexCoords(512.0f, 512.0f, 0.0f, 0.0f, 0.0f, 0.0f), 0, this.texCoords, glyphIndex * 12, 12);
        // The blank slot gets a zero-size texture rectangle at the atlas origin but a quad of
        // fixed width, so unmapped characters still advance the text cursor.
        System.arraycopy(GlUtils.createRectangle(0.24193548f, 1.0f), 0, this.vertices, glyphIndex * 12, 12);
    }
}
