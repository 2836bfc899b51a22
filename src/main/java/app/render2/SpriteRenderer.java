/*
 * Draws quads, meshes and text batches with OpenGL ES 2.0, choosing among the programs held by
 * ShaderPrograms. Each draw method first selects its program through a check on currentProgram,
 * which also reloads the shared attribute and uniform location fields. It then binds a texture
 * through bindTexture when it needs one, feeds client-side FloatBuffers as vertex attributes,
 * uploads a matrix and calls glDrawArrays. Because locations, current program and current texture
 * are shared fields, a program must be selected before bindTexture or any attribute call. Fixed
 * quad position and texture coordinate buffers are built once in the constructor and chosen by
 * index.
 */
package app.render2;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import app.color.Palette;
import app.text.GlyphTable;
import app.text.TextLayout;
import app.gl.GlUtils;

public class SpriteRenderer {

    // program ids.
    public final ShaderPrograms shaderPrograms;
    /**
     * Same array object as shaderPrograms.programIds, not a copy, so ids stored there are seen
     * here; index 0 is used for colour, 1 for textures and 4 for lit sprites.
     */
    public final int[] programs;
    /**
     * Same array object as shaderPrograms.textureIds; bindTexture looks up GL texture names in it
     * by index.
     */
    public final int[] textures;

    public final RenderState state;

    // uniform locations.
    public int mvpMatrixLocation, textureLocation, positionLocation, texCoordLocation, lightIntensityLocation, colorLocation;

    /**
     * Holds a shared vertexBuffer and colorBuffer that drawBatch reads as positions and RGBA
     * colours.
     */
    public final GlyphTable quadBuffers;

    /**
     * currentProgram holds the GL program id last passed to glUseProgram and currentTexture the
     * index into textures last bound; both start at 0 by Java defaults and let the use and bind
     * methods skip repeated GL calls.
     */
    public int currentProgram, currentTexture, pixelWidth, pixelHeight;
    public float aspectRatio, panelAspectRatio;
    public int panelOffsetY;
    public int panelWidth;
    public int panelHeight;
    /**
     * Six vertices is two triangles per quad; drawSprite, drawTile, drawBuffer and drawMesh always
     * draw this many, so every buffer they read needs at least twelve floats.
     */
    public final int vertexCount;

    /**
     * Two floats per vertex in both kinds of buffer, matching the size 2 given to
     * glVertexAttribPointer in the draw methods.
     */
    public final FloatBuffer[] positionBuffers, texCoordBuffers;

    // Matrices.
    public final float[] viewMatrix = new float[16];
    public final float[] projectionMatrix = new float[16];
    public final float[] tempMatrix = new float[16];
    public final float[] raisedViewMatrix = new float[16];
    public final float[] perspectiveMatrix = new float[16];
    public final float[] translationMatrix = new float[16];
    /**
     * Scratch matrix overwritten by every drawBatch call; the other draw methods take a parameter
     * of the same name that shadows this field and never touch it.
     */
    public final float[] mvpMatrix = new float[16];
    public final float[] tempMatrix2 = new float[16];
    public final float[] spriteMatrix = new float[16];
    public final float[] backgroundMatrix = new float[16];

    /**
     * Must run with a usable Context, since ShaderPrograms reads all shader assets during
     * construction.
     */
    public SpriteRenderer(Context context) {
        this.shaderPrograms = new ShaderPrograms(context);
        this.programs = this.shaderPrograms.programIds;
        this.textures = this.shaderPrograms.textureIds;
        this.state = new RenderState();
        this.vertexCount = 6;

        // position buffers.
        this.positionBuffers = new FloatBuffer[] {
            GlUtils.createFloatBuffer(GlUtils.createRectangle(1f, 2f)),
            GlUtils.createFloatBuffer(GlUtils.createRectangle(1f, 1f)),
            GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(0.54f, 0.81f, 0f, -0.05f)),
            GlUtils.createFloatBuffer(GlUtils.createRectangle(0.6f, 0.6f)),
            GlUtils.createFloatBuffer(GlUtils.createRectangle(0.5f, 0.5f)),
            GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(0.5f, 0.58064514f, 0f, -0.065f))
        };

        // texture coordinate buffers into the 1024x1024 atlas.
        this.texCoordBuffers = new FloatBuffer[100];

        // Whole-texture coordinates in the same six-vertex order as the quads: triangles
        // (0,0),(0,1),(1,1) and (0,0),(1,1),(1,0). Only some of the hundred slots are filled; the
        // rest stay null, and passing such an index to a draw method throws NullPointerException
        // at position(0).
        this.texCoordBuffers[0] = GlUtils.createFloatBuffer(new float[] {
            0, 0,
            0, 1,
            1, 1,
            0, 0,
            1, 1,
            1, 0,
        });

        // Each region passes the same 1024 by 1024 atlas size followed by four per-region pixel
        // numbers; the slot index is the texCoordBuffer argument of the draw methods, so
        // renumbering a slot changes what every caller draws.
        this.texCoordBuffers[1] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 1, 519, 120, 120));
        this.texCoordBuffers[2] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 123, 519, 120, 120));
        this.texCoordBuffers[3] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 903, 1, 120, 120));
        this.texCoordBuffers[4] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 367, 519, 120, 120));
        this.texCoordBuffers[5] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 149, 1, 332, 332));
        this.texCoordBuffers[6] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 481, 0, 310, 106));
        this.texCoordBuffers[7] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 822, 195, 200, 60));
        this.texCoordBuffers[8] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 1, 1, 84, 84));
        this.texCoordBuffers[9] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 1, 87, 84, 84));
        this.texCoordBuffers[10] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 1, 173, 84, 84));
        this.texCoordBuffers[11] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 1, 259, 84, 84));
        this.texCoordBuffers[12] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 411, 245, 132, 238));
        this.texCoordBuffers[13] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 819, 3, 26, 27));
        this.texCoordBuffers[14] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 0, 407, 640, 105));
        this.texCoordBuffers[15] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 643, 1, 126, 126));
        this.texCoordBuffers[16] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 1, 641, 256, 234));
        this.texCoordBuffers[17] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 614, 269, 253, 64));
        this.texCoordBuffers[18] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 677, 390, 310, 106));
        this.texCoordBuffers[19] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 677, 498, 310, 106));
        this.texCoordBuffers[20] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 677, 606, 310, 106));
        this.texCoordBuffers[21] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 489, 521, 118, 118));
        this.texCoordBuffers[22] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 259, 641, 80, 83));
        this.texCoordBuffers[23] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 342, 641, 87, 83));
        this.texCoordBuffers[24] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 435, 641, 82, 91));
        this.texCoordBuffers[25] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 521, 641, 98, 100));
        this.texCoordBuffers[26] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 259, 727, 100, 96));
        this.texCoordBuffers[27] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 2, 882, 552, 140));
        this.texCoordBuffers[28] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 469, 770, 554, 102));
        this.texCoordBuffers[29] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 640, 904, 322, 96));
        this.texCoordBuffers[30] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 2, 369, 14, 14));
        this.texCoordBuffers[31] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 18, 369, 14, 14));

        // From here pixel positions repeat earlier ones (slots 8 and 32 both start at 1,1), so a
        // slot only shows the intended image when drawn with the matching texBuffer, which callers
        // choose separately.
        this.texCoordBuffers[32] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 1, 1, 320, 638));
        this.texCoordBuffers[33] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 323, 1, 270, 480));
        this.texCoordBuffers[34] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 596, 1, 1, 512));
        this.texCoordBuffers[35] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 599, 1, 1, 512));
        this.texCoordBuffers[36] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 602, 1, 1, 512));

        this.texCoordBuffers[37] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 605, 1, 1, 256));

        // Slots 38 to 49 are left null.
        this.texCoordBuffers[50] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 620, 1, 132, 238));
        this.texCoordBuffers[51] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 754, 1, 134, 238));
        this.texCoordBuffers[52] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 890, 1, 133, 238));
        this.texCoordBuffers[53] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 897, 7, 120, 224));

        this.texCoordBuffers[54] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 617, 241, 134, 240));
        this.texCoordBuffers[55] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 753, 241, 134, 324));
        this.texCoordBuffers[56] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 889, 241, 134, 108));
        this.texCoordBuffers[57] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 889, 351, 134, 130));
        this.texCoordBuffers[58] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 891, 483, 132, 238));

        this.texCoordBuffers[59] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 617, 483, 63, 64));

        this.texCoordBuffers[60] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 1, 641, 132, 238));
        this.texCoordBuffers[61] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 135, 641, 132, 238));
        this.texCoordBuffers[62] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 269, 641, 132, 238));
        this.texCoordBuffers[63] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 323, 483, 53, 53));
        this.texCoordBuffers[64] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 323, 538, 51, 58));
        this.texCoordBuffers[65] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 2, 732, 64, 64));

        this.texCoordBuffers[66] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 759, 567, 128, 234));
        this.texCoordBuffers[67] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 417, 657, 204, 86));

        this.texCoordBuffers[68] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 1, 1, 640, 156));
        this.texCoordBuffers[69] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 1, 159, 205, 205));
        this.texCoordBuffers[70] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 208, 159, 205, 205));
        this.texCoordBuffers[71] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 415, 159, 320, 128));
        this.texCoordBuffers[72] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 415, 289, 192, 64));
        this.texCoordBuffers[73] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 1, 366, 156, 193));
        this.texCoordBuffers[74] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 1, 564, 316, 310));

        // Seven 2 by 2 regions on one row, stepping x by 4: slot n starts at x = 623 + 4 * (n -
        // 75), for example slot 78 at 635.
        this.texCoordBuffers[75] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 623, 294, 2, 2));
        this.texCoordBuffers[76] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 627, 294, 2, 2));
        this.texCoordBuffers[77] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 631, 294, 2, 2));
        this.texCoordBuffers[78] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 635, 294, 2, 2));
        this.texCoordBuffers[79] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 639, 294, 2, 2));
        this.texCoordBuffers[80] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 643, 294, 2, 2));
        this.texCoordBuffers[81] = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024, 1024, 647, 294, 2, 2));

        // the resulting buffer is not kept.
        GlUtils.createFloatBuffer(Palette.repeatColor(Palette.lightGreen, 6));

        // Created once and reused by every drawBatch call; its buffers must already hold the glyph
        // vertices that a TextLayout's offsets refer to.
        this.quadBuffers = new GlyphTable();
    }

    /**
     * Lit variant of drawTile using program 4, whose extra a_LightIntensity attribute is set once
     * for the whole quad from the light argument.
     */
    public void drawSprite(int positionBuffer, int texCoordBuffer, int texBuffer, float light, float[] mvpMatrix) {
        // Switching programs reloads all location fields because they are shared with the other
        // draw methods; after this branch colorLocation still holds program 0's value, so
        // useColorProgram must run before any colour draw.
        if(this.currentProgram != this.programs[4]) {
            this.currentProgram = this.programs[4];
            // use the textured light intensity shaders.
            GLES20.glUseProgram(this.programs[4]);

            // retrieve uniform locations for the shader program.
            this.mvpMatrixLocation = GLES20.glGetUniformLocation(this.programs[4], "u_MVPMatrix");
            this.textureLocation = GLES20.glGetUniformLocation(this.programs[4], "u_Texture");
            this.positionLocation = GLES20.glGetAttribLocation(this.programs[4], "a_Position");
            this.texCoordLocation = GLES20.glGetAttribLocation(this.programs[4], "a_TexCoordinate");
            // Read only on a program switch, so it stays valid only while program 4 remains
            // current.
            this.lightIntensityLocation = GLES20.glGetAttribLocation(this.programs[4], "a_LightIntensity");
            
        }

        // bind texture.
        this.bindTexture(texBuffer);

        // pass in vertices.
        this.positionBuffers[positionBuffer].position(0);
        // glVertexAttribPointer reads a client Buffer from its current position, which is why the
        // position is reset to 0 first; stride 0 means the two floats per vertex are tightly
        // packed.
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.positionBuffers[positionBuffer]);
        GLES20.glEnableVertexAttribArray(this.positionLocation);

        // pass texture coordinate data.
        this.texCoordBuffers[texCoordBuffer].position(0);
        // Same reset-then-point pattern as for positions, two floats per vertex from the chosen
        // atlas slot.
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffers[texCoordBuffer]);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);

        // constant lighting intensity.
        GLES20.glVertexAttrib1f(this.lightIntensityLocation, light);
        // With the array disabled, GL feeds every vertex the constant set by glVertexAttrib1f just
        // above, so all six vertices share one light value.
        GLES20.glDisableVertexAttribArray(this.lightIntensityLocation);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, mvpMatrix, 0);

        // draw the triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount);

        // Disable vertex arrays.
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        // Enabled attribute arrays persist across draws; disabling them stops a later draw from
        // reading these client buffers through the same attribute indexes.
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
    }

    /**
     * Draws one fixed quad from positionBuffers with an atlas slot and texture, using program 1.
     * The program is selected before bindTexture because bindTexture writes u_Texture on whichever
     * program is current.
     */
    public void drawTile(int positionBuffer, int texCoordBuffer, int texBuffer, float[] mvpMatrix) {
        this.useTextureProgram();
        // bind texture.
        this.bindTexture(texBuffer);

        // pass in vertices.
        this.positionBuffers[positionBuffer].position(0);
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.positionBuffers[positionBuffer]);
        GLES20.glEnableVertexAttribArray(this.positionLocation);

        // pass texture coordinate data.
        this.texCoordBuffers[texCoordBuffer].position(0);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffers[texCoordBuffer]);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, mvpMatrix, 0);

        // draw the triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount);

        // Disable vertex arrays.
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
    }

    /**
     * Like drawTile, but the caller supplies the positions; the buffer must hold at least twelve
     * floats, since vertexCount vertices are drawn whatever its length.
     */
    public void drawBuffer(FloatBuffer buffer, int texCoordBuffer, int texBuffer, float[] mvpMatrix) {
        this.useTextureProgram();
        // bind texture.
        this.bindTexture(texBuffer);

        // pass in vertices.
        buffer.position(0);
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(this.positionLocation);

        // pass texture coordinate data.
        this.texCoordBuffers[texCoordBuffer].position(0);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffers[texCoordBuffer]);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, mvpMatrix, 0);

        // draw the triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount);

        // Disable vertex arrays.
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
    }

    /**
     * Both attribute buffers come from the caller, yet only vertexCount (six) vertices are drawn,
     * so each buffer needs at least twelve floats and anything beyond is ignored.
     */
    public void drawMesh(FloatBuffer positionBuffer, FloatBuffer texCoordBuffer, int texBuffer, float[] mvpMatrix) {
        this.useTextureProgram();
        // bind the texture.
        this.bindTexture(texBuffer);

        // pass in vertices.
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(this.positionLocation);

        // pass texture coordinate data.
        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordLocation);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, mvpMatrix, 0);

        //draw the triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount);

        // Disable vertex arrays.
        GLES20.glDisableVertexAttribArray(this.positionLocation);
        GLES20.glDisableVertexAttribArray(this.texCoordLocation);
    }

    /**
     * Untextured draw with program 0 and caller-chosen vertex count: positionBuffer needs 2*count
     * floats and colorBuffer 4*count RGBA floats; for example count 6 needs 12 and 24.
     */
    public void drawColoredMesh(FloatBuffer positionBuffer, FloatBuffer colorBuffer, int count, float[] mvpMatrix) {
        this.useColorProgram();
        // pass in vertices.
        positionBuffer.position(0);
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, positionBuffer);
        GLES20.glEnableVertexAttribArray(this.positionLocation);

        // pass RGBA color data.
        colorBuffer.position(0);
        GLES20.glVertexAttribPointer(this.colorLocation, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
        GLES20.glEnableVertexAttribArray(this.colorLocation);

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, mvpMatrix, 0);

        // draw the triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
    }

    /**
     * Draws every glyph of a layout from the shared quadBuffers with one glDrawArrays per glyph.
     * Only the matrix changes between glyphs, so the attribute pointers are set once before the
     * loop.
     */
    public void drawBatch(TextLayout layout, float[] mvpMatrix) {
        this.useColorProgram();

        // pass in vertices.
        this.quadBuffers.vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.quadBuffers.vertexBuffer);
        GLES20.glEnableVertexAttribArray(this.positionLocation);

        // pass RGBA color data.
        this.quadBuffers.colorBuffer.position(0);
        GLES20.glVertexAttribPointer(this.colorLocation, 4, GLES20.GL_FLOAT, false, 0, this.quadBuffers.colorBuffer);
        GLES20.glEnableVertexAttribArray(this.colorLocation);

        // Copies into the scratch field so the caller's matrix is left unchanged by the
        // translations and scaling below.
        System.arraycopy(mvpMatrix, 0, this.mvpMatrix, 0, 16);
        // translate to the layout position.
        Matrix.translateM(this.mvpMatrix, 0, layout.position[0], layout.position[1], -1);
        // scale to the layout scale.
        Matrix.scaleM(this.mvpMatrix, 0, layout.scale, layout.scale, 1);

        // translateM post-multiplies, so each glyphSpacing step adds to the previous ones and is
        // scaled by layout.scale; with scale 2 and spacings 0 and 0.5, glyph 1 sits 1 unit right
        // of glyph 0. Each step also moves z by another -1 on top of the initial -1. glDrawArrays
        // takes a first vertex and a vertex count, so glyphOffsets[i] and glyphWidths[i] are read
        // that way, and all three arrays need at least layout.length entries.
        for (int i = 0; i < layout.length; i++) {
            Matrix.translateM(this.mvpMatrix, 0, layout.glyphSpacing[i], 0, -1);
            // Pass in the combined matrix.
            GLES20.glUniformMatrix4fv(this.mvpMatrixLocation, 1, false, this.mvpMatrix, 0);

            // draw the triangles.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, layout.glyphOffsets[i], layout.glyphWidths[i]);
        }
    }

    /**
     * Switching refreshes only the matrix, position and colour locations; texture-related
     * locations keep values from the last textured program.
     */
    public final void useColorProgram() {
        if(this.currentProgram != this.programs[0]) {
            this.currentProgram = this.programs[0];
            // use color shaders.
            GLES20.glUseProgram(this.programs[0]);

            // retrieve uniform locations for the shader program.
            this.mvpMatrixLocation = GLES20.glGetUniformLocation(this.programs[0], "u_MVPMatrix");
            this.positionLocation = GLES20.glGetAttribLocation(this.programs[0], "a_Position");
            this.colorLocation = GLES20.glGetAttribLocation(this.programs[0], "a_Color");
            
        }
    }

    /**
     * Loads program 1's matrix, sampler, position and texture coordinate locations;
     * lightIntensityLocation is left as the last value program 4 set.
     */
    public final void useTextureProgram() {
        if(this.currentProgram != this.programs[1]) {
            this.currentProgram = this.programs[1];

            // use texture shaders.
            GLES20.glUseProgram(this.programs[1]);

            // retrieve uniform locations for the shader program.
            this.mvpMatrixLocation = GLES20.glGetUniformLocation(this.programs[1], "u_MVPMatrix");
            this.textureLocation = GLES20.glGetUniformLocation(this.programs[1], "u_Texture");
            this.positionLocation = GLES20.glGetAttribLocation(this.programs[1], "a_Position");
            this.texCoordLocation = GLES20.glGetAttribLocation(this.programs[1], "a_TexCoordinate");
        }
    }

    /**
     * texBuffer is an index into textures, so it must be 0 to 7. The bind, always on unit 0,
     * happens only when the index changes; when it does, u_Texture of the program current at that
     * moment is pointed at unit 0.
     */
    public final void bindTexture(int texBuffer) {
        // bind texture.
        if(this.currentTexture != texBuffer) {
            this.currentTexture = texBuffer;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[this.currentTexture]);
            GLES20.glUniform1i(this.textureLocation, 0);
        }
    }
}
