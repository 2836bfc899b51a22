package game.input;

/**
 * The actions that scenes and overlays ask of the renderer that owns them.
 */
public interface Callbacks {
    void clearOverlay();
    void selectScene(int index);
    void share();
    void showBanner();
    void hideBanner();
    /**
     * index picks one of the promoted apps; this interface sets no range for it.
     */
    void openPromotedApp(int index);
}
