/*
 * Runnable that zeroes the renderer's elapsed counter, so onDrawFrame starts accumulating again.
 */
package app.render;

public class ResetSpeedTask implements Runnable {
    public final GameSurfaceView view;

    @Override
    public void run() {
        view.renderer.elapsed = 0;
    }

    public ResetSpeedTask(GameSurfaceView view) {
        this.view = view;
    }
}
