package game.input;

/**
 * A layer of the scene that can be moved, panned, zoomed and bounded.
 */
public interface SceneLayer {
    void moveTo(float x, float y);
    void onResume();
    void pan(float dx, float dy);
    void setBounds(float x1, float x2, float y1, float y2);
    void setZoom(float zoom);
    void update();
}
