/*
 * Shows a panel with the player's stored level and a single button, sliding it up from below the
 * screen. update reads the level and restarts the animation, after which drawFrame raises angle to
 * 90 degrees and eases offsetY along a sine curve. Touches are accepted only once phase reaches 1.
 * A press stored in pressedIndex is followed through onTouchMove and finished in onTouchUp, where
 * a successful release clears the overlay and hides the banner.
 */
package app.game.levelup;

import static app.gl.GlUtils.createRectangle;
import static app.gl.GlUtils.createFloatBuffer;
import static app.math.ScreenMath.toCentered;

import android.opengl.Matrix;

import app.render.GameRenderer;
import app.color.Palette;
import app.data.SongDatabase;
import app.text.glyph.TextRenderer;
import game.input.Callbacks;
import game.input.SceneLayer;
import game.input.SoundManager;
import app.menu.CounterBadge;
import app.render2.SpriteRenderer;
import app.game.widget.PressButton;

import java.nio.FloatBuffer;

public class LevelScreen implements SceneLayer {
  public final SpriteRenderer renderer;
  public final Callbacks listener;
  public final SoundManager sound;
  public final SongDatabase songData;
  public final int screenWidth, screenHeight;
  /**
   * Both arrays are the renderer's shared scratch matrices held by reference, so drawFrame
   * rebuilds mvpMatrix from projMatrix every frame.
   */
  public final float[] projMatrix, mvpMatrix;

  public final float[] size;
  public float offsetY;
  public final float[] yRange;
  public float angle;
  public int phase;

  public final PressButton[] buttons;
  public final int buttonCount;
  public final FloatBuffer backBuffer;
  public final TextRenderer levelText;
  public final TextRenderer hintText;

  public final CounterBadge levelCounter;
  public FloatBuffer iconBuffer;
  public int iconSprite, iconTexture;
  public int pressedIndex;

  public LevelScreen(GameRenderer display) {
    this.renderer = display.matrices;
    this.screenWidth = renderer.pixelWidth;
    this.screenHeight = renderer.pixelHeight;
    this.projMatrix = renderer.tempMatrix;
    this.mvpMatrix = renderer.tempMatrix2;
    this.songData = display.resources;
    this.listener = display.sceneListener;
    this.sound = display.audio;

    this.size = new float[2];
    // Panel width is 1.8 times the aspect ratio and height keeps a 316:310 ratio, e.g. aspect 0.5
    // gives 0.9 by about 0.883.
    this.size[0] = renderer.aspectRatio*1.8F;
    this.size[1] = size[0]*310.0F/316.0F;
    // yRange[0] puts the panel half its height below -1, where it starts hidden; yRange[1] = 0 is
    // its resting position.
    this.yRange = new float[] {-1.0F-size[1]*0.5F, 0.0F};

    backBuffer = createFloatBuffer(createRectangle(size[0],size[1]));

    buttonCount = 1;
    buttons = new PressButton[buttonCount];
    float[] buttonSize = new float[] {0.14F*size[1], 0.14F*size[1] };
    // The square button sits at the panel's top-right corner, its centre 0.6 button sizes in from
    // both the right and the top edge.
    float[] position = new float[] {
        -0.6F*buttonSize[1]+0.5F*size[0], 0.5F*size[1]-0.6F*buttonSize[1] };
    buttons[0] = new PressButton(renderer, buttonSize, position, new int[] { 21, 21 }, 3, 1.2F);
    buttons[0].audio = sound; buttons[0].soundId = 0;

    levelText = new TextRenderer(renderer, display.tinyFont);
    // Badge height is 0.11 of the panel height and its width keeps a 253:64 ratio; it sits
    // slightly below the panel centre.
    levelCounter = new CounterBadge(renderer, 0.11F*size[1]*253.0F/64.0F, 0.11F*size[1],
        0.0F, -0.05F*size[1], display.smallFont);
    levelCounter.bodySprite = 17;
    levelCounter.bodyTexture = 3;
    hintText = new TextRenderer(renderer, display.standardFont);
  }

  @Override
  public void update() {
    levelText.setText(songData.prefs.getInt("level", 0)+"",
        Palette.orange, 0.0F, 0.34F*size[1], 0.11F*size[1], true);
    // Restarts the slide-in from the hidden position; resetting phase to 0 also blocks touches
    // until the animation ends.
    angle = 0.0F;
    offsetY = yRange[0];
    // pressedIndex starts at 0 as a Java field default, so the first update resets button 0 and
    // sets the -1 no-press value.
    if (pressedIndex > -1) {
      buttons[pressedIndex].pressState = 0;
      this.pressedIndex = -1;
    }
    listener.showBanner();
    phase = 0;
  }

  @Override
  public void onTouchDown(float x, float y) {
    if (phase > 0) {
      // Both axes end up divided by screenHeight (x inside the press call), giving height-based
      // units that match the layout sizes.
      x = toCentered(screenWidth,2.0F,x,2.0F);
      y = toCentered(screenHeight,2.0F,y,-2.0F)/screenHeight;
      if (buttons[0].press(x/screenHeight,y)) {
        pressedIndex = 0;
      }
    }
  }
  
  @Override
  public void onTouchUp(float x, float y) {
    if (pressedIndex > -1) {
      // Only a release that the button reports as successful closes the screen; pressedIndex is
      // cleared either way.
      if (buttons[pressedIndex].release()) {
        listener.clearOverlay();
        listener.hideBanner();
      }
      pressedIndex = -1;
    }
  }
  
  @Override
  public void onTouchMove(float x, float y, float dx, float dy) {
    if (pressedIndex > -1) {
      x = toCentered(screenWidth,2.0F,x,2.0F);
      y = toCentered(screenHeight,2.0F,y,-2.0F)/screenHeight;
      buttons[pressedIndex].move(x/screenHeight,y);
    }
  }

  @Override
  public void onResume() {
    if (pressedIndex > -1) {
      buttons[pressedIndex].pressState = 0;
      pressedIndex = -1;
    }
  }

  @Override
  public void drawFrame(float delta) {
    if (phase < 1) {
      // At 320 degrees per second the slide takes about 0.28 s; e.g. angle 30 gives sin 0.5,
      // halfway from yRange[0] to 0.
      angle += 320.0F*delta;
      if (angle > 90.0F) {
        angle = 90.0F;
        phase = 1;
      }
      offsetY = yRange[0]+(yRange[1]-yRange[0])*(float)Math.sin(angle*Math.PI/180.0);
      // While animating, angle/90 passes the slide progress as a 0 to 1 value; once finished, a
      // plain tile is drawn instead.
      renderer.drawSprite(1, 31, 3, angle/90.0F, projMatrix);
    } else {
      renderer.drawTile(1, 31, 3, projMatrix);
    }
    // Copying first makes the translation start from the bare projection rather than from last
    // frame's result; z is then shifted back by 8.
    System.arraycopy(projMatrix, 0, mvpMatrix, 0, 16);
    Matrix.translateM(mvpMatrix, 0, 0.0F, offsetY, -8.0F); // Move to the correct position
    renderer.drawBuffer(backBuffer, 74, 5, mvpMatrix);
    levelCounter.draw(mvpMatrix);
    buttons[0].draw(mvpMatrix);
    levelText.draw(mvpMatrix);
    hintText.draw(mvpMatrix);
    renderer.drawBuffer(iconBuffer, iconSprite, iconTexture, mvpMatrix);
  }

}
