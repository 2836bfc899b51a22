/*
 * Colour-mesh button centred at a position and drawn enlarged by scale while pressed. vertices,
 * colors and vertexCount start unset and must be filled, as LogoButton does, before draw() is
 * called.
 */
package app.game.widget;

import android.opengl.Matrix;

import app.render2.SpriteRenderer;
import game.input.SoundManager;

import java.nio.FloatBuffer;

public class ImageButton
{
    // Public fields
    public int pressed;
    public int vertexCount;
    public FloatBuffer vertices;
    public FloatBuffer colors;
    public SoundManager listener;
    public int selectedId;
    public final float scale;
    public final float[] size;
    public final float[] baseMatrix;
    public final float[] matrix;
    public final float[] position;
    public final SpriteRenderer renderer;


    public ImageButton(SpriteRenderer renderer, float[] rect, float[] pos, float scale)
    {
        this.renderer = renderer;
        // Both matrices are the renderer's shared scratch arrays, so draw recopies matrix from
        // baseMatrix on each call.
        this.baseMatrix = renderer.tempMatrix;
        this.matrix = renderer.tempMatrix2;
        this.size = rect;
        this.position = pos;
        this.scale = scale;

        this.selectedId = -1;
    }


    public void draw()
    {
        System.arraycopy(baseMatrix, 0, matrix, 0, 16);
        Matrix.translateM(matrix, 0, position[0], position[1], -2f);
        if (pressed > 0)
        {
            // Scaling after the translate enlarges the mesh about its own centre.
            Matrix.scaleM(matrix, 0, scale, scale, 1f);
        }

        renderer.drawColoredMesh(vertices, colors, vertexCount, matrix);
    }


    public boolean press(float x, float y)
    {
        if (x > position[0] - size[0] / 2f && x < position[0] + size[0] / 2f
            && y > position[1] - size[1] / 2f && y < position[1] + size[1] / 2f)
        {
            pressed = 1;
            // selectedId -1 keeps the press silent, and listener may then stay null.
            if (selectedId > -1)
                listener.playEffect(selectedId);
            return true;
        }
        return false;
    }


}
