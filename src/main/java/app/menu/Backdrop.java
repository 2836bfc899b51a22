/*
 * Holds a spinning backdrop's state: its angle, a rectangle buffer with both sides equal to the
 * aspect ratio, and the renderer's two scratch matrices, shared by reference. MenuScreen turns and
 * draws it.
 */
package app.menu;

import app.render.GameRenderer;
import app.render2.SpriteRenderer;
import app.gl.GlUtils;
import java.nio.FloatBuffer;

public class Backdrop {
    public float angle;
    public final float[] baseMatrix, rotatedMatrix;
    public final FloatBuffer vertexBuffer;
    public final SpriteRenderer renderer;

    public Backdrop(GameRenderer game) {
        this.renderer = game.matrices;
        baseMatrix = game.matrices.tempMatrix;
        rotatedMatrix = game.matrices.tempMatrix2;
        float sq = game.matrices.aspectRatio;
        vertexBuffer = GlUtils.createFloatBuffer(GlUtils.createRectangle(sq, sq));
    }

}
