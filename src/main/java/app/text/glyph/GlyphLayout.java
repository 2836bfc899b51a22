/*
 * Holds one font's per-slot quad and texture-coordinate templates, set by subclass constructors,
 * plus the per-string arrays, buffers and width that TextRenderer.setText writes.
 */
package app.text.glyph;

import java.nio.FloatBuffer;

public class GlyphLayout {
    public float[] colors;
    public float cursorX;
    public FloatBuffer positionBuffer;
    public float[] positions;
    public FloatBuffer texCoordBuffer;
    public float[] texCoordData;
    public float[] texCoords;
    public FloatBuffer colorBuffer;
    public final int textureId;
    public float[] vertices;
    public int vertexCount;

    public GlyphLayout(int textureId) {
        this.textureId = textureId;
    }
}
