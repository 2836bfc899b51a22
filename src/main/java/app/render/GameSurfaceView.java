/*
 * Android view that hosts the GL surface and passes input and lifecycle events to GameRenderer.
 * Every touch, pause, resume and scene restart is wrapped in a Runnable and handed to queueEvent,
 * so it runs on the GL thread together with onDrawFrame and not on the UI thread. Touches go to
 * the active overlay when activeOverlay is 0 or more, otherwise to the current scene. Pause and
 * resume also pause, release or restart the sound manager's pool and music.
 */
package app.render;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import game.input.SceneLayer;
import game.input.SoundManager;

/**
 * Просмотр холста OpenGL, принимающий события от сенсорного экрана.
 */
public class GameSurfaceView extends GLSurfaceView {
    /**
     * Null until setRenderer is called, so every handler checks it before queueing work.
     */
    public GameRenderer renderer;
    /**
     * Position of the pointer from the previous event, used to work out move deltas.
     */
    public float lastX, lastY;

    public void setRenderer(GameRenderer renderer) {
        super.setRenderer(renderer);
        this.renderer = renderer;
    }

    public GameSurfaceView(Context context) {
        super(context);
    }

    /**
     * Переход к отложенной сцене.
     */
    public void restartScene() {
        if (renderer != null) {
            // Applies the pendingScene stored by selectScene and updates that scene, on the GL
            // thread.
            queueEvent(new Runnable() {
                public void run() {
                    renderer.sceneIndex = renderer.pendingScene;
                    renderer.scenes[renderer.sceneIndex].update();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (renderer != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    SoundManager audio = renderer.audio;
                    if (audio.soundEnabled) {
                        SoundPool soundPool = audio.soundPool;
                        soundPool.autoPause();
                        MediaPlayer musicPlayer = audio.music;

                        // A playing track is paused here and started again by onResume. A stopped
                        // one is released and set to null, so onResume finds nothing to start.
                        if (musicPlayer != null) {
                            if (musicPlayer.isPlaying()) {
                                musicPlayer.pause();
                            } else {
                                musicPlayer.release();
                                audio.music = null;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (renderer != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    SoundManager audio = renderer.audio;
                    if (audio.soundEnabled) {
                        // Resumes the sounds that autoPause stopped in onPause.
                        audio.soundPool.autoResume();
                        if (audio.music != null) {
                            audio.music.start();
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (motionEvent != null) {
            final int idx = motionEvent.getActionIndex();
            int action = motionEvent.getActionMasked();
            // For MOVE the action index is 0, so x and y are the first pointer's position.
            final float x = motionEvent.getX(idx);
            final float y = motionEvent.getY(idx);
            switch (action) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    if (renderer != null) {
                        queueEvent(new Runnable() {
                            public void run() {
                                int index = renderer.activeOverlay;
                                // x and y are final copies, so the queued task sees this event's
                                // position even if later events arrive before it runs.
                                SceneLayer layer = index > -1 ? renderer.overlays[index] : renderer.scenes[renderer.sceneIndex];
                                layer.onTouchUp(x, y);
                            }
                        });
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_DOWN:
                    if (renderer != null) {
                        queueEvent(new Runnable() {
                            public void run() {
                                int index = renderer.activeOverlay;
                                SceneLayer layer = index > -1 ? renderer.overlays[index] : renderer.scenes[renderer.sceneIndex];
                                layer.onTouchDown(x, y);
                            }
                        });
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (renderer != null) {
                        // The delta is computed on the UI thread against the previous event's
                        // position, before lastX and lastY are overwritten below.
                        final float dx = x - lastX;
                        final float dy = y - lastY;
                        queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                int index = renderer.activeOverlay;
                                SceneLayer layer = index > -1 ? renderer.overlays[index] : renderer.scenes[renderer.sceneIndex];
                                layer.onTouchMove(x, y, dx, dy);
                            }
                        });
                    }
                    break;
            }
            // lastX and lastY are updated for every event, including down and up, to the pointer
            // that the next MOVE reads at index 0, so its delta starts from that finger's latest
            // touch; when pointer 0 itself lifts, pointer 1 takes its index.
            invalidate();
            final int next = action == MotionEvent.ACTION_POINTER_UP && idx == 0 ? 1 : 0;
            lastX = motionEvent.getX(next);
            lastY = motionEvent.getY(next);
            // Returning true consumes the event, so the view keeps getting the rest of the
            // gesture.
            return true;
        }
        // A null event is passed on to the base view.
        return super.onTouchEvent(motionEvent);
    }
}
