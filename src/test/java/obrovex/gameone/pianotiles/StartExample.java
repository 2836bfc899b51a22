package obrovex.gameone.pianotiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.render.GameRenderer;

/**
 * Plays the host's part for MainActivity under Robolectric: an OpenGL ES 2.0 device, media info
 * for the MediaPlayer, the GL surface (1080 x 1920) and the frames drawn on the view's GL thread,
 * and touch events on the view. Run with -Dtest=StartExample -Dsteps="tap 540 1750, wait 2, ...";
 * steps are "tap x y", "drag x1 y1 x2 y2" and "wait seconds".
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * PlayTest's pixel mapping depends on these: 540 is half the width and 960 is half the height.
     */
    public static final int WIDTH = 1080, HEIGHT = 1920;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public GameRenderer renderer;

    /** Starts MainActivity on a device with the given GL ES version and shows its first frame. */
    public StartExample start(int glEsVersion) {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = glEsVersion;
        shadowOf(manager).setDeviceConfigurationInfo(info);
        // ShadowMediaPlayer needs media info for each data source. Every source gets a 500 ms
        // duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        renderer = activity.glView.renderer;
        // describe reports a null renderer; in that case no surface is set up.
        if (renderer != null) {
            onGlThread(() -> {
                // The surface callbacks come from here, in GLSurfaceView order: created, changed
                // to the fixed size, then one frame.
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
                renderer.onDrawFrame(null);
            });
        }
        return this;
    }

    /** Runs the task on the GL thread, then lets the UI thread and the GL thread settle. */
    public void onGlThread(Runnable task) {
        activity.glView.queueEvent(task);
        settle();
    }

    public void settle() {
        // Work on either thread may post to the other. Three rounds of waiting for the GL queue
        // and then idling the main looper let such chains finish.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            // This marker runs only after everything queued before it on the GL thread.
            activity.glView.queueEvent(done::countDown);
            try {
                // Turns a hung GL thread into a test failure instead of a hang.
                if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("GL thread stalled");
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Draws frames for the given seconds of game time. */
    public void frames(float seconds) {
        onGlThread(() -> {
            // Game time advances by renderer.frameTime per frame. Any positive duration draws at
            // least one frame; zero draws none.
            for (float t = 0; t < seconds; t += renderer.frameTime) renderer.onDrawFrame(null);
        });
    }

    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Delivered directly to the view on the test thread, with down time equal to event time
        // and meta state 0.
        activity.glView.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Frames between down and up let the game see the press before the release.
        frames(.05f);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(.05f);
    }

    /** A drag in ten moves, one frame apart, released at the end. */
    public void drag(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 10; i++) {
            // Step i of ten is placed i/10 of the way along the line.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            frames(.016f);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(.05f);
    }

    public String describe() {
        StringBuilder text = new StringBuilder();
        if (renderer == null) {
            text.append("no renderer\n");
        } else {
            text.append("scene ").append(renderer.sceneIndex).append(' ')
                    .append(renderer.scenes[renderer.sceneIndex].getClass().getSimpleName());
            text.append(", overlay ").append(renderer.activeOverlay < 0 ? "none"
                    : renderer.activeOverlay + " " + renderer.overlays[renderer.activeOverlay].getClass().getSimpleName());
            text.append('\n');
        }
        text.append("preferences ").append(new TreeMap<>(activity.getSharedPreferences("appInfor", Context.MODE_PRIVATE).getAll())).append('\n');
        // Drains the queue of started activities, so later calls to getNextStartedActivity see
        // only newer ones.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            text.append("started ").append(started).append(started.getExtras() != null ? " " + started.getExtras() : "").append('\n');
        }
        return text.toString();
    }

    @Test
    public void run() {
        start(0x20000);
        System.out.print("start\n" + describe());
        // An unset property yields a single empty step, which is skipped below.
        for (String step : System.getProperty("steps", "").split(",")) {
            String[] words = step.trim().split("\\s+");
            // Splitting an empty or blank step gives [""].
            if (words[0].isEmpty()) continue;
            if (words[0].equals("tap")) tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
            else if (words[0].equals("drag")) drag(Float.parseFloat(words[1]), Float.parseFloat(words[2]),
                    Float.parseFloat(words[3]), Float.parseFloat(words[4]));
            else if (words[0].equals("wait")) frames(Float.parseFloat(words[1]));
            else throw new IllegalArgumentException("unknown step: " + step);
            System.out.print(step.trim() + "\n" + describe());
        }
    }
}
