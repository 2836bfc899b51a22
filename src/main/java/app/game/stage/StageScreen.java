/*
 * Coordinates the stage. It builds the shared Hud, GridLines and ScoreKeeper and two states, a
 * TrackScreen at index 0 and a NoteScreen at index 1, and forwards touches and frames to the one
 * currentIndex picks. Touches are converted from pixels to GL units on the way. Each frame draws a
 * background tile, then the current state, then the score label on top. update starts a session
 * over, and toggleState flips between the two states.
 */
package app.game.stage;

import app.color.Palette;
import app.draw.NoteScreen;
import app.draw.TrackScreen;
import app.render.GameRenderer;
import app.render2.SpriteRenderer;
import game.input.PointerListener;
import game.input.SceneLayer;

import java.util.Random;

// Top-level screen coordinator
public class StageScreen implements SceneLayer {
   public final SpriteRenderer renderer;
   public final int screenWidth;
   public final int screenHeight;
   public final float[] baseMatrix;
   public final Random random;
   public final Hud hud;
   public final GridLines grid;
   public final PointerListener[] states;
   public final ScoreKeeper scoreKeeper;
   public int currentIndex;
   public int targetFrames;

   public StageScreen(GameRenderer context) {
      this.renderer = context.matrices;
      this.screenWidth = this.renderer.pixelWidth;
      this.screenHeight = this.renderer.pixelHeight;
      this.baseMatrix = this.renderer.tempMatrix;
      this.random = context.random;
      this.hud = new Hud(context);
      this.grid = new GridLines(context);
      this.scoreKeeper = new ScoreKeeper(context);
      this.states = new PointerListener[]{
         new TrackScreen(context, this), new NoteScreen(context, this)
      };
      // When the package name differs from the entry at row 0, column 1 of infoTable, the
      // resources' map is cleared and songs is set to null.
      if(!context.activity.getPackageName().equals(context.resources.infoTable.get(0).get(1))) {
         context.resources.map.clear();
         context.resources.songs = null;
      }

   }

   // Pixel coordinates are converted to GL space, both axes scaled by the screen height.
   @Override
   public void onTouchDown(float x, float y) {
      // Example on a 1080 by 1920 screen: pixel (1080, 0) gives glX 0.5625 and glY 1, so y runs
      // from 1 at the top to -1 at the bottom.
      float scaledX = (x - (float)this.screenWidth / 2.0F) * 2.0F;
      float glY = (y - (float)this.screenHeight / 2.0F) * -2.0F / (float)this.screenHeight;
      float glX = scaledX / (float)this.screenHeight;
      this.states[this.currentIndex].onTouchDown(glX, glY);
   }

   @Override
   public void onResume() {}

   @Override
   public void onTouchUp(float x, float y) {
      float scaledX = (x - (float)this.screenWidth / 2.0F) * 2.0F;
      float glY = (y - (float)this.screenHeight / 2.0F) * -2.0F / (float)this.screenHeight;
      float glX = scaledX / (float)this.screenHeight;
      this.states[this.currentIndex].onTouchUp(glX, glY);
   }

   @Override
   public void onTouchMove(float x, float y, float dx, float dy) {
      float scaledX = (x - (float)this.screenWidth / 2.0F) * 2.0F;
      float glY = (y - (float)this.screenHeight / 2.0F) * -2.0F / (float)this.screenHeight;
      float glX = scaledX / (float)this.screenHeight;
      this.states[this.currentIndex].onTouchMove(glX, glY);
   }

   @Override
   public void drawFrame(float deltaTime) {
      this.renderer.drawTile(1, this.targetFrames, 4, this.baseMatrix);
      this.states[this.currentIndex].drawFrame(deltaTime);
      this.scoreKeeper.scoreLabel.draw(this.scoreKeeper.baseMatrix);
   }

   // Cycle to next screen state (track ↔ note game)
   public void toggleState() {
      // There are only two states, so any nonzero index goes back to 0. The state being entered
      // gets onEnter.
      if(this.currentIndex > 0) {
         this.currentIndex = 0;
      } else {
         this.currentIndex = 1;
      }

      // For the note state, entering resets the round and starts the music.
      this.states[this.currentIndex].onEnter();
   }

   @Override
   public void update() {
      // Picks background tile 33 to 37, which drawFrame draws each frame.
      this.targetFrames = 33 + this.random.nextInt(5);
      this.scoreKeeper.score = 0;
      this.scoreKeeper.scoreLabel.setText(String.valueOf(0), Palette.coral, 0.0F, 0.84F, 0.125F, true);
      this.currentIndex = 0;
      // Both states are reset, which also brings NoteScreen's lastNote back inside its pool before
      // it is drawn.
      this.states[0].reset();
      this.states[1].reset();
   }
}
