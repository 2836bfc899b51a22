package game.input;

/**
 * Callbacks for pointer input, with positions given as x and y coordinates.
 */
public interface PointerListener {
    void moveTo(float x, float y);
    void onDrag(float x, float y);
    void onRelease();
    void onPress(float x, float y);
    void reset();
    void setScale(float zoom);
}
