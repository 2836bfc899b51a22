/*
 * Declares callbacks for touch down, move and up, entering, resetting and drawing a frame.
 */
package game.input;

public interface PointerListener {
    void onTouchDown(float x, float y);
    void onTouchUp(float x, float y);
    void onEnter();
    void onTouchMove(float x, float y);
    void reset();
    void drawFrame(float deltaTime);
}
