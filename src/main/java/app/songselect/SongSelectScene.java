/*
 * Runs the song selection screen as a scene layer: the constructor lays out every quad, button,
 * label and spinner in view units from the display's aspect ratio. It also picks a song to show.
 * update refreshes the counters and score labels from stored preferences and drops any held press.
 * The touch handlers share the selected index: onTouchDown sets it, onTouchMove forwards drags to
 * the held control, and onTouchUp acts on the release and then clears it. drawFrame paints the
 * layers back to front, using modelMatrix as scratch space on top of projectionMatrix.
 */
package app.songselect;

import android.opengl.Matrix;

import app.color.Palette;
import app.data.SongDatabase;
import game.scene.ProgressBar;
import game.scene.Spinner;
import app.game.widget.BouncingSprite;
import app.game.widget.PressButton;
import app.menu.CounterBadge;
import app.render.GameRenderer;
import app.render2.SpriteRenderer;
import app.text.glyph.TextRenderer;
import app.math.ScreenMath;
import app.gl.GlUtils;
import game.input.SceneLayer;
import game.input.SoundManager;

import java.nio.FloatBuffer;

public class SongSelectScene implements SceneLayer {
   public final SpriteRenderer display;
   public final GameRenderer game;
   /**
    * Both matrices are the display's shared scratch arrays, not copies, so other users of
    * display.tempMatrix and tempMatrix2 see the same data.
    */
   public final float[] modelMatrix;
   public final float[] projectionMatrix;
   public final int screenWidth;
   public final int screenHeight;
   public final PressButton[] buttons;
   public final FloatBuffer[] iconBuffers;
   public final FloatBuffer buttonBuffer;
   public final FloatBuffer titleBuffer;
   public final BouncingSprite spinner;
   public final SongDatabase gameData;
   public final CounterBadge[] statBars;
   public final ProgressBar backdrop;
   public final SoundManager listener;
   public final TextRenderer songLabel;
   public final TextRenderer scoreLabel;
   public final TextRenderer bestLabel;
   public final TextRenderer actionLabel;
   public final Spinner particles;
   public final float[] spinnerPosition;
   public final float[] buttonOffset;
   public final int buttonCount;
   public final float textSize;
   public final float buttonSize;
   /**
    * Index of the control under the finger: -1 for none, 0 to 3 for buttons, and buttonCount for
    * the spinner.
    */
   public int selected;
   /**
    * Index into both gameData.allSong and gameData.allMode, so those two arrays must line up.
    */
   public int selectedSong;
   public boolean allSongsReady;

   public SongSelectScene(GameRenderer game) {
      this.game = game;
      this.display = game.matrices;
      this.projectionMatrix = this.display.tempMatrix;
      this.modelMatrix = this.display.tempMatrix2;
      this.screenWidth = this.display.pixelWidth;
      this.screenHeight = this.display.pixelHeight;
      this.listener = game.audio;
      this.gameData = game.resources;
      this.backdrop = game.scoreBar;
      this.statBars = game.badges;
      this.particles = new Spinner(game);
      float unit = this.display.aspectRatio;
      float titleHeight = unit * 0.56F;
      // Centers the title bar so its bottom edge sits at y = -1. With unit 1 this gives titleY =
      // -0.72 and panelY = (0.56 + 0.5) / 2 - 0.72 = -0.19, which stacks the panel directly on top
      // of the title bar.
      float titleY = titleHeight * 0.5F + -1.0F;
      float panelHeight = unit * 0.5F;
      float panelY = (titleHeight + panelHeight) * 0.5F + titleY;
      float iconWidth = 0.43F * unit;
      float fullWidth = 2.0F * unit;
      this.titleBuffer = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(fullWidth, titleHeight, 0.0F, titleY));
      this.buttonBuffer = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(fullWidth, panelHeight, 0.0F, panelY));
      FloatBuffer[] icons = new FloatBuffer[3];
      // Keeps each icon at a 156:193 width-to-height ratio whatever the aspect ratio is.
      float iconHeight = 193.0F * iconWidth / 156.0F;
      // The three icons share y = 0.5 and are spaced 1.15 icon widths apart, centered on x = 0,
      // which leaves a gap of 0.15 widths between them.
      icons[0] = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(iconWidth, iconHeight, iconWidth * -1.15F, 0.5F));
      icons[1] = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(iconWidth, iconHeight, 0.0F, 0.5F));
      icons[2] = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(iconWidth, iconHeight, 1.15F * iconWidth, 0.5F));
      this.iconBuffers = icons;
      float smallSize = titleHeight * 0.7F;
      float wideSize = smallSize * 2.5F;
      // With unit 1, smallSize is 0.392 and wideSize 0.98, so spread is 1.49 and the outer buttons
      // sit at x = ±0.745.
      float spread = wideSize * 0.5F + unit;
      float[] columns = new float[3];
      columns[0] = -0.5F * spread;
      columns[1] = 0.0F;
      columns[2] = spread * 0.5F;
      float[] actionSize = new float[2];
      float actionHeight = 0.34F * panelHeight;
      actionSize[0] = 3.0F * actionHeight;
      actionSize[1] = actionHeight;
      // Places the 3:1 action button so its right edge lands at 0.96 × unit. With unit 1, height
      // is 0.17 and width 0.51, giving a center x of 0.705 at panel height. drawFrame reuses this
      // offset to place the action label.
      this.buttonOffset = new float[]{0.96F * unit - actionSize[0] * 0.5F, panelY};
      PressButton[] pressButtons = new PressButton[4];
      pressButtons[0] = new PressButton(this.display, new float[]{smallSize, smallSize}, new float[]{columns[0], titleY}, new int[]{69, 69}, 5, 1.2F);
      pressButtons[1] = new PressButton(this.display, new float[]{wideSize, smallSize}, new float[]{columns[1], titleY}, new int[]{71, 71}, 5, 1.12F);
      pressButtons[2] = new PressButton(this.display, new float[]{smallSize, smallSize}, new float[]{columns[2], titleY}, new int[]{70, 70}, 5, 1.2F);
      pressButtons[3] = new PressButton(this.display, actionSize, this.buttonOffset, new int[]{72, 72}, 5, 1.2F);
      this.buttons = pressButtons;
      // Also serves as the spinner's value in selected, so it must stay equal to the length of
      // buttons.
      this.buttonCount = 4;
      this.textSize = actionSize[1] * 0.64F;
      this.actionLabel = new TextRenderer(this.display, game.smallFont);
      this.songLabel = new TextRenderer(this.display, game.smallFont);
      this.scoreLabel = new TextRenderer(this.display, game.tinyFont);
      this.bestLabel = new TextRenderer(this.display, game.smallFont);
      this.buttonSize = panelHeight * 0.6F;
      this.spinnerPosition = new float[]{unit * -0.72F, panelY - 0.02F};
      this.spinner = new BouncingSprite(this.display, this.buttonSize, this.spinnerPosition, this.listener, game.smallFont);
      this.allSongsReady = true;
      // Remember the first song that is not ready yet
      boolean[] flags = this.gameData.allUnlockSong;
      int flagCount = flags.length;

      // Setting i to flags.length ends the loop after the first false entry. If every flag is
      // true, selectedSong stays 0 and allSongsReady stays true.
      for (int i = 0; i < flagCount; i++) {
         if (!flags[i]) {
            this.selectedSong = i;
            this.allSongsReady = false;
            i = flags.length;
         }
      }

      this.spinner.drawLabel(this.gameData.allSong[this.selectedSong], Palette.white, this.buttonSize * 0.4F, this.buttonSize * 1.4F, this.buttonSize * 0.56F, true);
      this.spinner.textureSlot = 5;
      this.spinner.textureId = this.gameData.allMode[this.selectedSong];
      this.spinner.reset();
      // The action label reads Play when every song is ready and Install otherwise.
      if (this.allSongsReady) {
         this.actionLabel.setText("Play", Palette.white, 0.0F, 0.0F, this.textSize, true);
      } else {
         this.actionLabel.setText("Install", Palette.white, 0.0F, 0.0F, this.textSize, true);
      }

   }

   @Override
   public void update() {
      // Each call plays effect 4, reloads the three counter values, and rebuilds the title,
      // last-score and best-score labels from the stored current song.
      this.game.audio.playEffect(4);
      this.backdrop.updateBar();
      this.statBars[0].setValue(this.gameData.prefs.getInt("heartValue", 0));
      this.statBars[1].setValue(this.gameData.prefs.getInt("musicValue", 0));
      this.statBars[2].setValue(this.gameData.prefs.getInt("diamondValue", 0));
      String songName = this.gameData.prefs.getString("currentSong", null);
      float labelSize = this.display.aspectRatio * 0.16F;
      // Shrink long song titles
      if (songName.length() > 16) {
         // A 26-character title divides the size by 1 + 10 × 0.0125 = 1.125. Titles of 16
         // characters or fewer keep the full 0.16 × aspect ratio.
         labelSize /= (songName.length() - 16) * 0.0125F + 1.0F;
      }

      this.songLabel.setText(this.gameData.prefs.getString("currentSong", null), Palette.white, 0.0F, 0.74F, labelSize, true);
      this.scoreLabel.setText(String.valueOf(this.gameData.lastScore), Palette.white, 0.0F, 0.15F, this.display.aspectRatio * 0.42F, true);
      TextRenderer best = this.bestLabel;
      StringBuilder builder = new StringBuilder("Best ");
      SongDatabase data = this.gameData;
      best.setText(builder.append(String.valueOf(data.getBestScore(data.prefs.getString("currentSong", null)))).toString(), Palette.white, 0.0F, -0.05F, this.display.aspectRatio * 0.12F, true);
      // Same reset as onResume: an unreleased press is dropped so no button or spinner stays in
      // its held state.
      int current = this.selected;
      if (current > -1) {
         if (current >= this.buttonCount) {
            this.spinner.reset();
         } else {
            this.buttons[current].pressState = 0;
         }

         this.selected = -1;
      }

      if (this.allSongsReady) {
         // Only when every song is ready does each update pick a new random index in 0 to
         // allSong.length - 1 and rebuild the spinner's label and texture. Otherwise the first
         // not-ready song chosen in the constructor stays.
         this.selectedSong = this.game.random.nextInt(this.gameData.allSong.length);
         this.spinner.drawLabel(this.gameData.allSong[this.selectedSong], Palette.white, this.buttonSize * 0.4F, this.buttonSize * 1.4F, this.buttonSize * 0.56F, true);
         this.spinner.textureSlot = 5;
         this.spinner.textureId = this.gameData.allMode[this.selectedSong];
         this.spinner.reset();
      }

   }

   @Override
   public void onTouchUp(float x, float y) {
      int current = this.selected;
      if (current > -1) {
         if (current >= this.buttonCount) {
            // A spinner release runs no button logic.
            boolean launch = false;
            // A spinner release opens the promoted app only once its state has passed 5. Otherwise
            // the release just clears the selection.
            if (this.spinner.state > 5) {
               this.spinner.reset();
               launch = true;
            }

            // The spinner is only reset on this launch path. The other case just clears selected
            // below.
            if (launch) {
               this.game.sceneListener.openPromotedApp(this.selectedSong);
            }
         } else if (this.buttons[current].release()) {
            // Read selected again here rather than reusing the earlier copy. Indices 0 and 1 go home
            // or replay and hide the banner, 2 shares, and 3 opens the promoted app.
            current = this.selected;
            if (current < 2) {
               if (current < 1) {
                  this.game.sceneListener.selectScene(0);
               } else {
                  this.game.sceneListener.selectScene(1);
               }

               this.game.sceneListener.hideBanner();
            } else if (current < 4) {
               if (current < 3) {
                  this.game.sceneListener.share();
               } else {
                  this.game.sceneListener.openPromotedApp(this.selectedSong);
               }
            }
         }

         // Cleared after every release, including one where release() returned false because the
         // finger had moved off the button.
         this.selected = -1;
      }

   }

   @Override
   public void onResume() {
      // Drops a press left over from before the pause, since its touch-up may never arrive.
      int current = this.selected;
      if (current > -1) {
         if (current >= this.buttonCount) {
            this.spinner.reset();
         } else {
            this.buttons[current].pressState = 0;
         }

         this.selected = -1;
      }

   }

   @Override
   public void drawFrame(float frameTime) {
      // Draw order sets layering: background tile, particles, bar, counters, panels, icons,
      // buttons, then text and the spinner on top.
      this.display.drawTile(1, 32, 4, this.projectionMatrix);
      this.particles.update(frameTime);
      this.backdrop.draw();
      this.statBars[0].draw(this.projectionMatrix);
      this.statBars[1].draw(this.projectionMatrix);
      this.statBars[2].draw(this.projectionMatrix);
      this.display.drawBuffer(this.titleBuffer, 65, 3, this.projectionMatrix);
      this.display.drawBuffer(this.buttonBuffer, 68, 5, this.projectionMatrix);
      this.display.drawBuffer(this.iconBuffers[0], 73, 5, this.projectionMatrix);
      this.display.drawBuffer(this.iconBuffers[1], 73, 5, this.projectionMatrix);
      this.display.drawBuffer(this.iconBuffers[2], 73, 5, this.projectionMatrix);
      this.buttons[0].draw(this.projectionMatrix);
      this.buttons[1].draw(this.projectionMatrix);
      this.buttons[2].draw(this.projectionMatrix);
      this.buttons[3].draw(this.projectionMatrix);
      // Copies the projection first so the translation and scale below change only modelMatrix.
      System.arraycopy(this.projectionMatrix, 0, this.modelMatrix, 0, 16);
      Matrix.translateM(this.modelMatrix, 0, this.buttonOffset[0], this.buttonOffset[1], 0.0F);
      if (this.selected == 3) {
         // Enlarges the action label by 1.2 while the action button is held.
         Matrix.scaleM(this.modelMatrix, 0, 1.2F, 1.2F, 1.0F);
      }

      this.actionLabel.draw(this.modelMatrix);
      this.songLabel.draw(this.projectionMatrix);
      this.scoreLabel.draw(this.projectionMatrix);
      this.bestLabel.draw(this.projectionMatrix);
      // Restores modelMatrix to the plain projection so the next user of the shared array does not
      // inherit the label's translation.
      System.arraycopy(this.projectionMatrix, 0, this.modelMatrix, 0, 16);
      this.spinner.update(frameTime);
   }

   @Override
   public void onTouchDown(float x, float y) {
      // Map screen pixels to view coordinates
      float viewX = ScreenMath.toCentered(this.screenWidth, 2.0F, x, 2.0F) / this.screenHeight;
      float viewY = ScreenMath.toCentered(this.screenHeight, 2.0F, y, -2.0F) / this.screenHeight;
      // Buttons are tested in order and the first hit wins. Pressed can stay 0 here only when
      // button 0 itself reported a hit.
      int pressed = 0;
      if (!this.buttons[0].press(viewX, viewY)) {
         if (this.buttons[1].press(viewX, viewY)) {
            pressed = 1;
         } else if (this.buttons[2].press(viewX, viewY)) {
            pressed = 2;
         } else if (this.buttons[3].press(viewX, viewY)) {
            pressed = 3;
         } else {
            // A spinner hit returns early, so unlike a button hit it plays no notes. A touch that
            // hits nothing leaves selected unchanged.
            if (this.spinner.hitTest(viewX, viewY)) {
               this.selected = this.buttonCount;
            }

            return;
         }
      }

      this.selected = pressed;
      SoundManager sound = this.listener;
      sound.playNotes(sound.nextNote());
   }

   @Override
   public void onTouchMove(float x, float y, float dx, float dy) {
      int current = this.selected;
      if (current > -1) {
         // Uses the same pixel-to-view mapping as onTouchDown, so hit tests and moves agree on
         // coordinates.
         float viewX = ScreenMath.toCentered(this.screenWidth, 2.0F, x, 2.0F) / this.screenHeight;
         float viewY = ScreenMath.toCentered(this.screenHeight, 2.0F, y, -2.0F) / this.screenHeight;
         // Indices below buttonCount go to that button's move handler. The spinner index goes to
         // touchOutside instead.
         if (current < this.buttonCount) {
            this.buttons[current].move(viewX, viewY);
         } else {
            this.spinner.touchOutside(viewX, viewY);
         }
      }

   }
}
