/*
 * Holds the state of the note game's heads-up display: three counter positions along the top,
 * their text labels, ring vertex buffers for counters and flying particles, and fixed-size
 * parallel particle arrays. It has no behaviour of its own. NoteScreen loads and saves the counts,
 * spawns, moves and removes particles, and draws everything from these fields.
 */
package app.game.stage;

import app.data.SongDatabase;
import app.render.GameRenderer;
import app.render2.SpriteRenderer;
import app.text.glyph.TextRenderer;
import app.gl.GlUtils;

import java.nio.FloatBuffer;

public class Hud {
   public final SpriteRenderer renderer;
   /**
    * Both matrices alias the renderer's shared scratch arrays, so users refill matrix from
    * baseMatrix before each transform.
    */
   public final float[] baseMatrix;
   public final float[] matrix;
   public final SongDatabase preferenceStore;
   public final FloatBuffer smallRingBuffer;
   public final FloatBuffer largeRingBuffer;
   public final float[] leftPos;
   public final float[] centerPos;
   public final float[] rightPos;
   public final TextRenderer heartLabel;
   public final TextRenderer musicLabel;
   public final TextRenderer diamondLabel;
   public final int[] particleTypes;
   public final int[] particleFlags;
   public final float[] particleLife;
   public final float[] particleVelocityX;
   public final float[] particleVelocityY;
   public final float[] particleDecay;
   public final float[] particlePositions;
   public final float[] particleOrigins;
   public int heartCount;
   public int musicCount;
   public int diamondCount;
   /**
    * Live particles occupy slots 0 to particleCount - 1 with no gaps; a removal fills its gap with
    * the last slot.
    */
   public int particleCount;
   public int ringsVisible;

   public Hud(GameRenderer context) {
      this.renderer = context.matrices;
      this.baseMatrix = this.renderer.tempMatrix;
      this.matrix = this.renderer.tempMatrix2;
      this.preferenceStore = context.resources;
      // Ring size follows renderer.aspectRatio, the same factor that sets lane widths, so the HUD scales
      // with the lanes. Particles use a ring 1.5 times larger.
      float ringSize = this.renderer.aspectRatio * 0.16F;
      float[] smallRing = GlUtils.createRectangle(ringSize, ringSize);
      this.smallRingBuffer = GlUtils.createFloatBuffer(smallRing);
      float largeRingSize = ringSize * 1.5F;
      float[] largeRing = GlUtils.createRectangle(largeRingSize, largeRingSize);
      this.largeRingBuffer = GlUtils.createFloatBuffer(largeRing);
      // Counter y is 0.995 minus half a ring, so the ring top sits just under the top edge; with
      // aspectRatio 1, ringSize is 0.16 and y is 0.915.
      this.leftPos = new float[]{-0.65F * this.renderer.aspectRatio, 0.995F - ringSize * 0.5F};
      float labelY = this.leftPos[1];
      this.centerPos = new float[]{0.0F, labelY};
      float rightX = this.renderer.aspectRatio * 0.65F;
      this.rightPos = new float[]{rightX, labelY};
      this.heartLabel = new TextRenderer(this.renderer, context.smallFont);
      this.musicLabel = new TextRenderer(this.renderer, context.smallFont);
      this.diamondLabel = new TextRenderer(this.renderer, context.smallFont);
      // There are up to 30 particle slots. Positions and origins interleave x and y, so slot i
      // uses entries 2i and 2i + 1.
      this.particleTypes = new int[30];
      this.particleFlags = new int[30];
      this.particleLife = new float[30];
      this.particleVelocityX = new float[30];
      this.particleVelocityY = new float[30];
      this.particleDecay = new float[30];
      this.particlePositions = new float[60];
      this.particleOrigins = new float[60];
   }
}
