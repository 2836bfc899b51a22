/*
 * Turns a string into textured, colored triangles and draws them with the third shader program of
 * a SpriteRenderer. setText maps each character to a glyph slot, lays the quads out left to right,
 * scales and places the run, and builds position, texture and color buffers on the shared
 * GlyphLayout, whose references it then keeps. draw binds those buffers and the font texture and
 * issues one triangle draw, so setText must run before draw.
 */
package app.text.glyph;

import android.opengl.GLES20;

import app.color.Palette;
import app.render2.SpriteRenderer;
import app.gl.GlUtils;

import java.nio.FloatBuffer;

public class TextRenderer {
    public final GlyphLayout glyphLayout;
    public FloatBuffer positionBuffer;
    public FloatBuffer texCoordBuffer;
    public FloatBuffer colorBuffer;
    public final SpriteRenderer program;
    public final int textureId;
    public int vertexCount;

    public void draw(float[] mvpMatrix) {
        int[] programs = program.programs;
        // Switch to the text shader and look up its locations only when it is not active yet
        if (program.currentProgram != programs[2]) {
            program.currentProgram = programs[2];
            GLES20.glUseProgram(programs[2]);
            program.mvpMatrixLocation = GLES20.glGetUniformLocation(program.programs[2], "u_MVPMatrix");
            program.textureLocation = GLES20.glGetUniformLocation(program.programs[2], "u_Texture");
            program.positionLocation = GLES20.glGetAttribLocation(program.programs[2], "a_Position");
            program.colorLocation = GLES20.glGetAttribLocation(program.programs[2], "a_Color");
            program.texCoordLocation = GLES20.glGetAttribLocation(program.programs[2], "a_TexCoordinate");
        }
        program.bindTexture(textureId);
        positionBuffer.position(0);
        // Each vertex has two floats and the buffer is tightly packed, so the stride is 0.
        GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(program.positionLocation);
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(program.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(program.texCoordLocation);
        colorBuffer.position(0);
        GLES20.glVertexAttribPointer(program.colorLocation, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
        GLES20.glEnableVertexAttribArray(program.colorLocation);
        GLES20.glUniformMatrix4fv(program.mvpMatrixLocation, 1, false, mvpMatrix, 0);
        // Six vertices make two triangles per character.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
        GLES20.glDisableVertexAttribArray(program.positionLocation);
        GLES20.glDisableVertexAttribArray(program.colorLocation);
        GLES20.glDisableVertexAttribArray(program.texCoordLocation);
    }

    /**
     * Each call replaces the layout's per-string arrays; the scaled run is placed at y, and at x
     * as its left end, or as its center when centered is true.
     */
    public void setText(String text, float[] color, float x, float y, float scale, boolean centered) {
        GlyphLayout layout = this.glyphLayout;
        int length = text.length();
        // Empty text gives zero vertices and zero-length arrays, so draw then renders nothing.
        layout.vertexCount = length * 6;
        int size = length * 12;
        layout.positions = new float[size];
        layout.texCoordData = new float[size];
        float[] quad = new float[12];
        layout.cursorX = 0.0f;
        for (int index = 0; index < length; index++) {
            int glyph = text.charAt(index);
            // Map the character to its slot in the atlas; anything unsupported uses the empty glyph
            if (glyph > 47 && glyph < 58) {
                glyph -= 48;
            } else if (glyph > 64 && glyph < 91) {
                glyph -= 55;
            } else if (glyph > 96 && glyph < 123) {
                glyph -= 61;
            } else if (glyph > 32 && glyph < 48) {
                glyph += 29;
            } else if (glyph > 57 && glyph < 65) {
                glyph += 19;
            } else if (glyph > 90 && glyph < 97) {
                glyph -= 7;
            } else if (glyph > 122 && glyph < 127) {
                glyph -= 33;
            } else {
                glyph = 94;
            }
            int glyphOffset = glyph * 12;
            System.arraycopy(layout.vertices, glyphOffset, quad, 0, 12);
            float cursorX = layout.cursorX;
            // The cursor first moves by half the glyph's width (x of its last vertex minus x of
            // its first) plus a 0.06 gap and the quad is shifted there; the other half is added
            // afterwards, so each glyph advances the cursor by its full width plus 0.06.
            GlUtils.translate(quad, layout.cursorX = (quad[10] - quad[0]) / 2.0f + 0.06f + cursorX, 0.0f);
            int textOffset = index * 12;
            System.arraycopy(quad, 0, layout.positions, textOffset, 12);
            float advancedX = layout.cursorX;
            layout.cursorX = (quad[10] - quad[0]) / 2.0f + advancedX;
            System.arraycopy(layout.texCoords, glyphOffset, layout.texCoordData, textOffset, 12);
        }
        layout.colors = Palette.repeatColor(color, layout.vertexCount);
        GlUtils.scale(layout.positions, scale, scale);
        // After this cursorX holds the run's total scaled width: two glyphs 0.5 wide end at 1.12,
        // scale 2 makes that 2.24, and centering at x=0 shifts the run by -1.12.
        float width = layout.cursorX *= scale;
        GlUtils.translate(layout.positions, centered ? x - width / 2.0f : x, y);
        layout.positionBuffer = GlUtils.createFloatBuffer(layout.positions);
        layout.texCoordBuffer = GlUtils.createFloatBuffer(layout.texCoordData);
        layout.colorBuffer = GlUtils.createFloatBuffer(layout.colors);
        // The renderer keeps references to the buffers just built, so a later setText by another
        // renderer sharing this layout replaces the layout's buffers but not these.
        GlyphLayout glyphLayout = this.glyphLayout;
        this.vertexCount = glyphLayout.vertexCount;
        this.positionBuffer = glyphLayout.positionBuffer;
        this.texCoordBuffer = glyphLayout.texCoordBuffer;
        this.colorBuffer = glyphLayout.colorBuffer;
    }

    public TextRenderer(SpriteRenderer renderer, GlyphLayout glyphLayout) {
        this.program = renderer;
        this.glyphLayout = glyphLayout;
        this.textureId = glyphLayout.textureId;
    }
}
