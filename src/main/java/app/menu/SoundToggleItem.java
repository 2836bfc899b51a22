/*
 * A settings row that draws a background rectangle, an orange label and a button, and hands an
 * accepted button release to the ScrollMenu.ItemListener given at construction. It follows the
 * same MenuItem protocol as LevelItem: reset and scroll set its offset, hitTest and moveTouch
 * shift touches by that offset, and draw stacks the offset on the matrix already in
 * renderer.mvpMatrix.
 */
package app.menu;

import android.opengl.Matrix;

import app.render.GameRenderer;
import app.color.Palette;
import app.render2.SpriteRenderer;
import app.text.glyph.TextRenderer;
import app.game.widget.PressButton;
import app.gl.GlUtils;

import java.nio.FloatBuffer;

// settings menu item with a label and a button
public class SoundToggleItem extends MenuItem {

  public final ScrollMenu.ItemListener listener;
  public final SpriteRenderer renderer;
  public final float[] projectionMatrix; // 4x4 matrix
  public final float[] modelMatrix; // 4x4 matrix
  public final TextRenderer label;
  public final PressButton button;
  public final FloatBuffer vertexBuffer;

  public SoundToggleItem(GameRenderer activity, float width, float height,
      String text, float[] buttonSize, int[] resourceIds,
      ScrollMenu.ItemListener listener) {
    super(width, height);
    this.renderer = activity.matrices;
    // renderer.tempMatrix2 is shared with other items, so it is rewritten on every draw.
    this.modelMatrix = renderer.tempMatrix2;
    this.projectionMatrix = renderer.mvpMatrix;
    this.listener = listener;

    this.vertexBuffer = GlUtils.createFloatBuffer(GlUtils.createRectangle(width, height));

    label = new TextRenderer(renderer, activity.smallFont);
    label.setText(text, Palette.orange, -0.28f * width, 0.05f * height,
        height * 0.35f, false);

    // toggle button
    float[] position = {-0.38f * width, 0.05f * height};
    // The button sits left of the label, at -0.38 of the width against the label's -0.28.
    button = new PressButton(renderer, buttonSize, position, resourceIds, 3, 1.6f);
    button.audio = activity.audio;
    button.soundId = 0;
  }

  @Override
  public void reset() {
    offset = 0.0f;
    button.pressState = 0;
  }

  @Override
  public void onClick() {
    // the settings menu acts on the release
    if (button.release()) {
      listener.onClick();
    }
  }

  @Override
  public void draw() {
    System.arraycopy(projectionMatrix, 0, modelMatrix, 0, 16);
    Matrix.translateM(modelMatrix, 0, 0.0f, offset, -10.0f);

    // modelMatrix shared by all children
    renderer.drawBuffer(vertexBuffer, 6 + 22, 3, modelMatrix);

    label.draw(modelMatrix);
    button.draw(modelMatrix);
  }

  @Override
  public boolean hitTest(float touchX, float touchY) {
    // touchY arrives with the list scroll already removed; subtracting offset makes it row-local.
    return button.press(touchX, touchY - offset);
  }

  @Override
  public void moveTouch(float touchX, float touchY) {
    button.move(touchX, touchY - offset);
  }

  @Override
  public void scroll(float y) {
    offset += y;
  }
}
