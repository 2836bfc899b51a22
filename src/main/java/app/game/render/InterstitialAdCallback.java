package app.game.render;

import app.render.ActivityHolder;
import app.render.ResetSpeedTask;
import obrovex.gameone.pianotiles.MainActivity;

/**
 * Full-screen callback handed to the interstitial: once it is dismissed the game speed is reset,
 * the pending scene is shown and the next interstitial is loaded.
 */
public class InterstitialAdCallback extends ActivityHolder {

    public InterstitialAdCallback(MainActivity activity) {
        super(activity);
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The speed reset is queued for the view's render thread rather than run here, so
        // restartScene and loadAd below go ahead without waiting for it.
        activity.glView.queueEvent(new ResetSpeedTask(activity.glView));
        activity.glView.restartScene();
        activity.loadAd();
    }
}
