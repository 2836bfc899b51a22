/*
 * Builds, once, a vertex buffer of three full-height vertical lines and a matching colour buffer,
 * then draws them as GL_LINES with the renderer's colour program. draw binds the position and
 * colour attributes, loads the untransformed base matrix and draws the six vertices. It then
 * disables both attributes again, so later draws start without them.
 */
package app.game.stage;

import android.opengl.GLES20;

import app.color.Palette;
import app.render.GameRenderer;
import app.render2.SpriteRenderer;
import app.gl.GlUtils;

import java.nio.FloatBuffer;

// Vertical lane divider lines.
public class GridLines {
   public final SpriteRenderer renderer;
   public final float[] baseMatrix;
   public final float[] matrix;
   public final FloatBuffer vertexBuffer;
   public final FloatBuffer colorBuffer;

   public GridLines(GameRenderer context) {
      this.renderer = context.matrices;
      this.matrix = this.renderer.tempMatrix2;
      this.baseMatrix = this.renderer.tempMatrix;
      float[] vertices = new float[12];

      // Three vertical lines at x = -0.5, 0 and 0.5 times aspectRatio, running from y = 1 to y = -1.
      // Each line takes two vertices of two floats, giving 12 floats.
      for(int line = 0; line < 3; line++) {
         int offset = line * 4;
         vertices[offset + 0] = this.renderer.aspectRatio * (-0.5F + line * 0.5F);
         vertices[offset + 1] = 1.0F;
         vertices[offset + 2] = vertices[offset + 0];
         vertices[offset + 3] = -1.0F;
      }

      // The buffer is made once here; draw only rewinds it.
      this.vertexBuffer = GlUtils.createFloatBuffer(vertices);
      // Six colours, one per vertex, which draw reads four floats at a time.
      this.colorBuffer = GlUtils.createFloatBuffer(Palette.repeatColor(Palette.white, 6));
   }

   public void draw() {
      // matrix is scratch shared with other drawers, so it is refilled from baseMatrix, leaving
      // the lines untransformed.
      System.arraycopy(this.baseMatrix, 0, this.matrix, 0, 16);
      this.renderer.useColorProgram();
      // position(0) rewinds the buffer, since glVertexAttribPointer reads from its current
      // position.
      this.vertexBuffer.position(0);
      GLES20.glVertexAttribPointer(this.renderer.positionLocation, 2, GLES20.GL_FLOAT, false, 0, this.vertexBuffer);
      GLES20.glEnableVertexAttribArray(this.renderer.positionLocation);
      this.colorBuffer.position(0);
      GLES20.glVertexAttribPointer(this.renderer.colorLocation, 4, GLES20.GL_FLOAT, false, 0, this.colorBuffer);
      GLES20.glEnableVertexAttribArray(this.renderer.colorLocation);
      GLES20.glUniformMatrix4fv(this.renderer.mvpMatrixLocation, 1, false, this.matrix, 0);
      GLES20.glLineWidth(1.0F);
      GLES20.glDrawArrays(GLES20.GL_LINES, 0, 6);
      GLES20.glDisableVertexAttribArray(this.renderer.positionLocation);
      GLES20.glDisableVertexAttribArray(this.renderer.colorLocation);
   }
}
