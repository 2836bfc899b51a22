/*
 * Runnable that pauses and releases the renderer's SoundPool, then clears it and its effect ids;
 * after that, a later run finds null and does nothing.
 */
package app.render;

import android.media.SoundPool;

import game.input.SoundManager;

public class ReleaseSoundTask implements Runnable {
    public final GameSurfaceView view;

    @Override
    public void run() {
        SoundManager audio = view.renderer.audio;
        SoundPool pool = audio.soundPool;
        if (pool != null) {
            pool.autoPause();
            pool.release();
            audio.soundPool = null;
            audio.effectIds = null;
        }
    }

    public ReleaseSoundTask(GameSurfaceView view) {
        this.view = view;
    }
}
