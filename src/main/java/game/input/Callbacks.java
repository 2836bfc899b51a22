package game.input;

/**
 * The actions that scenes and overlays ask of the renderer that owns them.
 */
public interface Callbacks {
    void clearOverlay();
    void selectScene(int index);
    void startGame();
    void openSettings();
    void openHome();
    void openLevel(int index);
}
