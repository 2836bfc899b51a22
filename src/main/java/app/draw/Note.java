/*
 * One falling note: lane x, height y, tile type and an active flag. Its matrix fields alias the
 * renderer's shared scratch arrays, so all notes write into the same two buffers.
 */
package app.draw;

import app.render.GameRenderer;
import app.render2.SpriteRenderer;

// A single falling note.
public class Note {
   public final SpriteRenderer renderer;
   public final float[] baseMatrix;
   public final float[] matrix;
   public final float size;
   public float halfSize;
   public float positionX;
   public float positionY;
   public int active;
   public int type;


   public Note(GameRenderer context) {
      this.renderer = context.matrices;
      this.baseMatrix = this.renderer.tempMatrix;
      this.matrix = this.renderer.tempMatrix2;
      this.size = this.renderer.aspectRatio;
      this.halfSize = this.size * 0.5F;
   }

   // Spawn note
   public void spawn(int type, float x, float y) {
      this.type = type;
      this.positionX = x;
      this.positionY = y;
      // Notes are reused between rounds; a hit sets active back to 0.
      this.active = 1;
   }
}
