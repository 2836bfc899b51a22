/*
 * One row of the level menu: a background rectangle, three text lines from a level row, and a
 * button that starts the song, buys it, or stays disabled while the stored level is too low. The
 * constructor picks the button mode once. onClick repeats the price test on release, so a purchase
 * turns the same item into a play button. ScrollableMenu places it with reset and scroll and
 * routes touches through hitTest and moveTouch; before calling draw, it writes its scroll into the
 * matrix read here.
 */
package app.menu;

import android.content.SharedPreferences;
import android.opengl.Matrix;

import app.render.GameRenderer;
import app.render.GameRenderer.GameListener;
import app.color.Palette;
import app.data.SongDatabase;
import app.render2.SpriteRenderer;
import app.text.glyph.TextRenderer;
import app.game.widget.PressButton;
import app.gl.GlUtils;

import java.nio.FloatBuffer;
import java.util.List;

// Level item on scrollable menu is responsible for choosing the next level
public class LevelItem  extends MenuItem {

  public final PressButton button; // play or pay button
  public final GameRenderer activity;
  public final SongDatabase storage;
  public TextRenderer lockLabel; // price or required level label

  // text fields
  public final List<String> levelInfo;
  public final TextRenderer titleLabel;
  public final TextRenderer subtitleLabel;
  public final TextRenderer hintLabel;

  public final SpriteRenderer renderer;
  /**
   * Same array as ScrollableMenu.modelMatrix, so it already carries the list scroll when draw
   * runs.
   */
  public final float[] projectionMatrix; // 4x4 matrix
  // model matrix shared by the children
  public final float[] matrix; // 4x4 matrix

  public final FloatBuffer vertexBuffer;

  public LevelItem(GameRenderer activity, float width, float height,
      List<String> levelInfo) {
    super(width, height);
    this.activity = activity;
    this.renderer = activity.matrices;
    this.matrix = renderer.tempMatrix2;
    this.projectionMatrix = renderer.mvpMatrix;
    this.storage = activity.resources;

    this.levelInfo = levelInfo;

    vertexBuffer = GlUtils.createFloatBuffer(GlUtils.createRectangle(width, height));

    titleLabel = new TextRenderer(renderer, activity.smallFont);
    subtitleLabel = new TextRenderer(renderer, activity.smallFont);
    hintLabel = new TextRenderer(renderer, activity.standardFont);

    // Columns read: 0 is the title and also the song id and unlock key; 1 is the subtitle, stored
    // as currentSong; 2 is the hint; 3 is the price id; 4 is the required level; the column
    // numbered by the price id holds the price text.
    titleLabel.setText(levelInfo.get(0), Palette.white, -0.45f * width,
        0.32f * height, height * 0.225f, false);
    subtitleLabel.setText(levelInfo.get(1), Palette.orange, -0.3f * width,
        0.32f * height, height * 0.225f, false);
    hintLabel.setText(levelInfo.get(2), Palette.orange, -0.3f * width, 
        0.12f * height, height * 0.16f, false);

    float buttonHeight = 0.42f * height;
    // Width-to-height ratio is 308:104; for a row height of 1 the button is 0.42 high and about
    // 1.24 wide.
    float[] size = {308.0f * buttonHeight / 104.0f, buttonHeight};
    // position is reused below so the lock label lines up with the button.
    float[] position = {width * 0.46f - size[0] * 0.5f, size[1] * -0.4f};
    button = new PressButton(renderer, size, position, null, 3, 1.2f);
    button.audio = activity.audio;
    button.soundId = 0;

    // a higher level is required before this song can be chosen
    if (levelInfo.get(4).length() > 0 && Integer.parseInt(levelInfo.get(4)) > 
        storage.prefs.getInt("level", 0)) {

      // Reached when column 4 is non-empty, so parseInt never sees an empty string, and its level
      // is above the stored level, which defaults to 0.
      lockLabel = new TextRenderer(renderer, activity.smallFont);
      lockLabel.setText("level " + levelInfo.get(4) + " required", 
          Palette.orange, position[0], position[1], height * 0.22f, true);
      button.imageIds = new int[] {7, 7}; // locked
      button.disabled = true;

    } else {

      // check for price of this level
      final int priceId = Integer.parseInt(levelInfo.get(3));

      // Only price ids above 4 charge, and only until the unlocked flag for this title is set.
      if (priceId > 4 && !storage.getFlag("unlocked" + levelInfo.get(0))) {

        // Price ids 5, 6 and 7 give image ids 18, 19 and 20.
        int buttonId = priceId + 18 - 5;
        button.imageIds = new int[] {buttonId, buttonId}; // pay button
        lockLabel = new TextRenderer(renderer, activity.smallFont);
        lockLabel.setText(levelInfo.get(priceId), Palette.white, 
            position[0] + size[0] * 0.2f, position[1], 
            height * 0.22f, true);

      } else {
        button.imageIds = new int[] {6, 6}; // play icon
      }
    }
  }

  @Override
  public void reset() {
    offset = 0.0f;
    button.pressState = 0;
  }

  @Override
  public void onClick() {
    if (button.release()) {
      // check for price of this level
      final int priceId = Integer.parseInt(levelInfo.get(3));
      if (priceId > 4 && !storage.getFlag("unlocked" + levelInfo.get(0))) {

        // current level needs to be paid first
        String currency = null;
        if (priceId == 5) {
          currency = "heartValue";
        } else if (priceId == 6) {
          currency = "musicValue";
        } else if (priceId == 7) {
          currency = "diamondValue";
        }

        final int balance = storage.getInt(currency);
        final int price = Integer.parseInt(levelInfo.get(priceId));

        // Example: with price id 6, balance 3 and price 5, this reports onLevelPayment(15, 3, 5)
        // and changes nothing; with balance 10 and price 4, 6 is left and the row unlocks.
        if (balance < price) {
          // show how much of the currency is missing
          ((GameListener) activity.sceneListener).
              onLevelPayment(priceId + 9, balance, price);

        } else {
          // pay the price in the current currency
          storage.setInt(currency, balance - price);
          // commit level payment
          storage.setFlag("unlocked" + levelInfo.get(0), true);
          // level available and button icon update
          button.imageIds = new int[] {6, 6};
          // draw skips a null lockLabel, so the price text disappears at once.
          lockLabel = null;

          activity.sceneListener.selectScene(0);
          activity.audio.playEffect(2);
        } // end purchase attempt
      } else {

        // remember the chosen song and switch scene
        SharedPreferences.Editor editor = storage.prefs.edit();
        // Two synchronous commits, both finished before selectScene(1) runs.
        editor.putString("songId", levelInfo.get(0));
        editor.commit();
        SharedPreferences.Editor editor2 = storage.prefs.edit();
        editor2.putString("currentSong", levelInfo.get(1));
        editor2.commit();
        activity.sceneListener.selectScene(1);
      }
    }
  }

  @Override
  public void draw() {
    System.arraycopy(projectionMatrix, 0, matrix, 0, 16);
    // Adds this row's offset, and another -10 along z, on top of the list transform.
    Matrix.translateM(matrix, 0, 0.0f, offset, -10.0f);

    // common model matrix for all child items
    renderer.drawBuffer(vertexBuffer, 6 + 21, 3, matrix);
    titleLabel.draw(matrix);
    subtitleLabel.draw(matrix);
    hintLabel.draw(matrix);
    button.draw(matrix);
    if (lockLabel != null)
      lockLabel.draw(matrix);
  }

  @Override
  public boolean hitTest(float touchX, float touchY) {
    // ScrollableMenu has already removed scrollPos from touchY; subtracting offset leaves
    // row-local coordinates.
    return button.press(touchX, touchY - offset);
  }

  @Override
  public void moveTouch(float touchX, float touchY) {
    button.move(touchX, touchY - offset);
  }

  @Override
  public void scroll(float y) {
    // Offsets accumulate, so reset followed by scroll sets an absolute position.
    offset += y;
  }
}
