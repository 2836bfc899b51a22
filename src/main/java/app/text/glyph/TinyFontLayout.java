package app.text.glyph;

import app.gl.GlUtils;

/**
 * Ten glyphs in a single row of a 1024x1024 atlas, with cells 125 pixels high starting at y = 881.
 */
public class TinyFontLayout extends GlyphLayout {
    public TinyFontLayout(int textureId) {
        super(textureId);
        float[] glyphWidths = {54.0f, 28.0f, 54.0f, 53.0f, 56.0f, 52.0f, 52.0f, 54.0f, 52.0f, 51.0f};
        int[] rowCounts = {10};
        float[] atlasCursor = {1.0f, 881.0f};
        // Ten glyphs plus the empty slot make 11 quads of 12 floats, 132 floats in all.
        this.vertices = new float[132];
        this.texCoords = new float[132];
        int glyphIndex = 0;
        // Walk the atlas row by row, placing each glyph right after the previous one
        for (int row = 0; row < 1; row++) {
            for (int column = 0; column < rowCounts[row]; column++) {
                // Width is scaled by the 125-pixel cell height, so a 54-pixel glyph is 0.432 units
                // wide.
                System.arraycopy(GlUtils.createOffsetRectangle(glyphWidths[glyphIndex] / 125.0f, 1.0f, 0.0f, 0.0f), 0, this.vertices, glyphIndex * 12, 12);
                System.arraycopy(GlUtils.createAtlasTexCoords(1024.0f, 1024.0f, atlasCursor[0], atlasCursor[1], glyphWidths[glyphIndex], 125.0f), 0, this.texCoords, glyphIndex * 12, 12);
                atlasCursor[0] = atlasCursor[0] + glyphWidths[glyphIndex] + 2.0f;
                glyphIndex++;
            }
            atlasCursor[0] = 1.0f;
            atlasCursor[1] = atlasCursor[1] + 127.0f;
        }
        // Last slot is an empty glyph
        System.arraycopy(GlUtils.createAtlasTexCoords(1024.0f, 1024.0f, 0.0f, 0.0f, 0.0f, 0.0f), 0, this.texCoords, glyphIndex * 12, 12);
        // The empty slot is index 10, so only character indices 0 to 10 are valid for this layout;
        // setText can produce larger indices.
        System.arraycopy(GlUtils.createRectangle(0.2f, 1.0f), 0, this.vertices, glyphIndex * 12, 12);
    }
}
