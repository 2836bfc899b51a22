package game.input;

/**
 * A scene or overlay: it takes the touch events and draws each frame.
 */
public interface SceneLayer {
    void onTouchDown(float x, float y);
    void onResume();
    void onTouchUp(float x, float y);
    void onTouchMove(float x, float y, float dx, float dy);
    void drawFrame(float deltaTime);
    void update();
}
