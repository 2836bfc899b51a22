/*
 * Drives MainActivity through a full game as a player would, using StartExample to inject taps and
 * frames and reading results back from the renderer's scenes and from the "appInfor" preferences.
 * start() must run first in each test, because it caches the stage and track screens. The helpers
 * find where a tile or note is in game space and convert that to pixels before tapping. The tests
 * cover the round, the bonus round, the result scene, the level bar and the stored scores.
 */
package obrovex.gameone.pianotiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;

import app.draw.Note;
import app.draw.NoteScreen;
import app.draw.ScoreRenderer;
import app.draw.TrackScreen;
import app.game.stage.ScoreKeeper;
import app.game.stage.StageScreen;

/**
 * Plays the round and what follows it as a user does, through MainActivity and its renderer.
 * Positions in the game's space (y -1..1 up, x -0.5625..0.5625) are tapped at pixel
 * (540 + x * 960, 960 - y * 960) of the 1080 x 1920 surface.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * A fresh host per test instance; every tap, move and frame goes through its GL view, so the
     * game logic runs on the GL thread and not on the test thread.
     */
    private final StartExample host = new StartExample();
    /**
     * The same preferences file the game writes, so assertions read what the game actually stored.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("appInfor", Context.MODE_PRIVATE);
    private StageScreen stage;
    private TrackScreen track;
    /** How far the last hold tile's cap went up with the finger. */
    private float capRise;

    /**
     * Caches scenes[1] as the stage and its states[0] as the tile track; these fields stay null
     * until this runs.
     */
    private void start() {
        host.start(0x20000);
        stage = (StageScreen) host.renderer.scenes[1];
        track = (TrackScreen) stage.states[0];
    }

    /**
     * Converts game space to pixels: for example x .25, y .5 gives pixel (780, 480).
     */
    private void tapAt(float x, float y) {
        host.tap(540 + x * 960, 960 - y * 960);
    }

    /** Play on the home view, then the start tile. */
    private void startRound() {
        // Pixel (540, 1152) is game point (0, -0.2) on the home view.
        host.tap(540, 1152);
        // The start tile is tapped at the track background's scrollX and scrollY, read as a
        // game-space position.
        tapAt(track.background.scrollX, track.background.scrollY);
    }

    /** Waits for the next tile to come down and taps it; a hold tile is held and moved up 96 px. */
    private ScoreRenderer playNextTile() {
        // Only the tile at targetBlock is taken; tapping any other tile does not score it.
        ScoreRenderer tile = track.blocks[track.targetBlock];
        while (tile.laneY[1] > .6f) host.frames(.02f);
        // The tap lands a quarter of laneX[1] below laneY[1]: with laneY (.28, .6) and laneX[1]
        // .4, the game point is (.28, .5), so the pixel is (808.8, 480).
        float x = 540 + tile.laneY[0] * 960, y = 960 - (tile.laneY[1] - tile.laneX[1] * .25f) * 960;
        // An endIndex above 2 marks a hold tile, which is pressed, moved and released, with a
        // frame after each event.
        if (tile.endIndex > 2) {
            host.touch(MotionEvent.ACTION_DOWN, x, y);
            host.frames(.02f);
            // tile.bottom is read before and after the move, so capRise ends up as their
            // difference; 96 px is .1 in game space, which is what the round test expects.
            capRise = -tile.bottom;
            host.touch(MotionEvent.ACTION_MOVE, x, y - 96);
            host.frames(.02f);
            capRise += tile.bottom;
            host.touch(MotionEvent.ACTION_UP, x, y - 96);
            host.frames(.02f);
        } else {
            host.tap(x, y);
        }
        return tile;
    }

    private void waitForScene(int scene) {
        // Polls for up to 100 steps of .1 s, so at most 10 s of game time, before the assertion
        // fails.
        for (int i = 0; i < 100 && host.renderer.sceneIndex != scene; i++) host.frames(.1f);
        assertEquals(scene, host.renderer.sceneIndex);
    }

    private int best() {
        // The best score is stored per song under "bestScore" plus currentSong; with no current
        // song, the key ends in "null".
        return prefs.getInt("bestScore" + prefs.getString("currentSong", null), 0);
    }

    @Test
    public void playOpensTheRoundAfterTheInterstitial() {
        start();
        host.tap(540, 1152);
        assertEquals(1, host.renderer.sceneIndex);
        // waiting on the start tile
        assertEquals(0, track.state);
        // the interstitial's dismissal restarted the scene and reset the speed counter from 120
        assertTrue(host.renderer.elapsed < 1f);
    }

    @Test
    public void roundScoresTilesInOrderAndEndsWhenOneIsMissed() {
        start();
        startRound();
        int holds = 0;
        for (int i = 0; i < 8; i++) {
            // Eight tiles are played; the returned tile's endIndex counts how many were holds.
            if (playNextTile().endIndex > 2) holds++;
        }
        // the hold tile's cap went up with the finger
        assertEquals(1, holds);
        assertEquals(.1f, capRise, .001f);
        assertEquals(8, stage.scoreKeeper.score);
        // the next tile leaves the screen untapped
        waitForScene(2);
        assertEquals(8, host.renderer.resources.lastScore);
        assertEquals(8, best());
        // Starting from an empty bar, a round adds its score, so 8 tiles fill it to 8.
        assertEquals(8f, prefs.getFloat("barValue", 0), 0f);
    }

    @Test
    public void bonusRoundStoresCollectedNotesShownAtHome() {
        start();
        startRound();
        // the whole song, up to the last tile leaving the screen
        while (stage.currentIndex == 0) {
            // A tile with misses already counted is not tapped; frames run until the target moves
            // on.
            if (track.blocks[track.targetBlock].misses == 0) playNextTile();
            else host.frames(.02f);
        }
        NoteScreen bonus = (NoteScreen) stage.states[1];
        int collected = 0;
        while (stage.currentIndex == 1) {
            Note next = null;
            // Picks the first active note from firstActive to lastNote that lies inside y
            // -0.6..0.6, so the tap stays on screen.
            for (int i = bonus.firstActive; i <= bonus.lastNote && next == null; i++) {
                Note note = bonus.notes[i];
                if (note.active > 0 && note.positionY < .6f && note.positionY > -.6f) next = note;
            }
            if (next == null) {
                host.frames(.02f);
            } else {
                tapAt(next.positionX, next.positionY);
                collected++;
            }
        }
        assertTrue(collected > 0);
        // Each collected note adds one to exactly one of the three counters.
        assertEquals(collected, prefs.getInt("heartValue", 0) + prefs.getInt("musicValue", 0) + prefs.getInt("diamondValue", 0));
        // the songs start again, faster
        assertEquals(1, track.state);
        assertTrue(track.speed > 1.85f);
        waitForScene(2);
        // Home
        host.tap(137, 1768);
        assertEquals(0, host.renderer.sceneIndex);
    }

    @Test
    public void resultSceneShowsScoreAndOffersItsButtons() {
        start();
        startRound();
        for (int i = 0; i < 3; i++) playNextTile();
        waitForScene(2);
        assertEquals(3, host.renderer.resources.lastScore);
        assertEquals(3, best());
        // Share
        host.tap(942, 1768);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.activity).getNextStartedActivity().getAction());
        // the promoted app is not installed: Install opens its store listing, and so does its spinner
        host.tap(920, 1482);
        // With no such package installed, Install falls back to a market URI for the promoted app.
        assertEquals("market://details?id=pocomasenodotgame.antsmasher", shadowOf(host.activity).getNextStartedActivity().getDataString());
        host.tap(151, 1501);
        assertEquals("market://details?id=pocomasenodotgame.antsmasher", shadowOf(host.activity).getNextStartedActivity().getDataString());
        // Replay
        host.tap(540, 1768);
        assertEquals(1, host.renderer.sceneIndex);
        assertEquals(0, track.state);
    }

    @Test
    public void installedPromotedAppIsLaunchedFromTheResultScene() {
        // Registers the promoted package with a launcher activity, so the package manager can
        // resolve a launch intent for it.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo promoted = new PackageInfo();
        promoted.packageName = "pocomasenodotgame.antsmasher";
        promoted.applicationInfo = new ApplicationInfo();
        promoted.applicationInfo.packageName = promoted.packageName;
        promoted.applicationInfo.enabled = true;
        packages.installPackage(promoted);
        ComponentName main = new ComponentName(promoted.packageName, promoted.packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        start();
        startRound();
        waitForScene(2);
        // Play
        host.tap(920, 1482);
        assertEquals(main, shadowOf(host.activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void fullBarLevelsUpAndTheOverlayCloses() {
        start();
        // 88 plus a 3-tile round gives 91, past the maximum of 90 at level 1 (see
        // levelRisesOnlyPastTheBarMaximum), so the level rises.
        prefs.edit().putFloat("barValue", 88).commit();
        startRound();
        for (int i = 0; i < 3; i++) playNextTile();
        waitForScene(2);
        assertEquals(1, host.renderer.activeOverlay);
        assertEquals(2, prefs.getInt("level", 0));
        assertEquals(5, prefs.getInt("songUnlockedId", 0));
        assertEquals(0f, prefs.getFloat("barValue", -1), 0f);
        assertEquals(130f, prefs.getFloat("barMaxValue", 0), 0f);
        // once slid in, its close button at the panel's top right
        host.frames(.5f);
        host.tap(968, 541);
        assertEquals(-1, host.renderer.activeOverlay);
        assertEquals(2, host.renderer.sceneIndex);
    }

    @Test
    public void wrongTapEndsTheRoundWhereTheRightOneScores() {
        start();
        startRound();
        ScoreRenderer first = track.blocks[track.targetBlock];
        ScoreRenderer later = track.blocks[track.targetBlock + 1];
        while (first.laneY[1] > .2f) host.frames(.02f);
        // a tile above the next one is not taken
        tapAt(later.laneY[0], later.laneY[1]);
        assertEquals(0, stage.scoreKeeper.score);
        // State 1 means play continues; the wrong tap was ignored rather than failing the round.
        assertEquals(1, track.state);
        tapAt(first.laneY[0], first.laneY[1]);
        assertEquals(1, stage.scoreKeeper.score);
        // beside the next tile, in its row
        ScoreRenderer next = track.blocks[track.targetBlock];
        // Moves one tile width (laneX[0]) toward the centre, staying in the same row and on
        // screen.
        tapAt(next.laneY[0] > 0 ? next.laneY[0] - next.laneX[0] : next.laneY[0] + next.laneX[0], next.laneY[1]);
        // State 3 means the round ended on the miss, and the score stays at 1.
        assertEquals(3, track.state);
        assertEquals(1, stage.scoreKeeper.score);
        waitForScene(2);
        assertEquals(1, host.renderer.resources.lastScore);
    }

    @Test
    public void bestScoreIsKeptUntilBeatenAndTheBarFillsBelowTheTopLevel() {
        start();
        ScoreKeeper keeper = stage.scoreKeeper;
        keeper.score = 5;
        // saveScore runs on the GL thread, like the game's other calls; settle() then waits for
        // its writes.
        host.onGlThread(keeper::saveScore);
        keeper.score = 3;
        host.onGlThread(keeper::saveScore);
        assertEquals(5, best());
        assertEquals(3, host.renderer.resources.lastScore);
        // A lower score leaves the best score alone but still adds to the bar: 5 + 3 = 8.
        assertEquals(8f, prefs.getFloat("barValue", 0), 0f);
        keeper.score = 6;
        host.onGlThread(keeper::saveScore);
        assertEquals(6, best());
        prefs.edit().putInt("level", prefs.getInt("maxLevel", 0)).commit();
        host.onGlThread(keeper::saveScore);
        // The earlier 6 brought the bar to 14; at maxLevel another save of 6 leaves it unchanged.
        assertEquals(14f, prefs.getFloat("barValue", 0), 0f);
    }

    @Test
    public void levelRisesOnlyPastTheBarMaximum() {
        start();
        prefs.edit().putFloat("barValue", 90).commit();
        // A bar of exactly 90 is not past the maximum, so nothing changes and no overlay opens.
        host.onGlThread(host.renderer.scoreBar::updateBar);
        assertEquals(1, prefs.getInt("level", 0));
        assertEquals(-1, host.renderer.activeOverlay);
        prefs.edit().putFloat("barValue", 91).commit();
        host.onGlThread(host.renderer.scoreBar::updateBar);
        assertEquals(2, prefs.getInt("level", 0));
        assertEquals(130f, prefs.getFloat("barMaxValue", 0), 0f);
        assertEquals(1, host.renderer.activeOverlay);
        // from level 10 the maximum stays
        prefs.edit().putInt("level", 9).putFloat("barValue", 131).commit();
        host.onGlThread(host.renderer.scoreBar::updateBar);
        assertEquals(10, prefs.getInt("level", 0));
        assertEquals(10, prefs.getInt("songUnlockedId", 0));
        assertEquals(130f, prefs.getFloat("barMaxValue", 0), 0f);
        assertEquals(0f, prefs.getFloat("barValue", -1), 0f);
    }

    @Test
    public void aNewBonusRoundReleasesTheLastOnesMusic() {
        start();
        NoteScreen bonus = (NoteScreen) stage.states[1];
        // Entering twice creates a second player; the first must be released, which
        // ShadowMediaPlayer reports as the END state.
        host.onGlThread(bonus::onEnter);
        MediaPlayer first = host.renderer.audio.music;
        host.onGlThread(bonus::onEnter);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void bonusNoteIsCollectedOnceAndOnlyWhereItIs() {
        start();
        NoteScreen bonus = (NoteScreen) stage.states[1];
        host.onGlThread(bonus::reset);
        Note note = bonus.notes[0];
        // Tapping .3 above the note misses it, so no particle appears.
        host.onGlThread(() -> bonus.onTouchDown(note.positionX, note.positionY + .3f));
        assertEquals(0, stage.hud.particleCount);
        host.onGlThread(() -> bonus.onTouchDown(note.positionX, note.positionY));
        // A second tap on the same spot adds nothing, because the note has already been collected.
        host.onGlThread(() -> bonus.onTouchDown(note.positionX, note.positionY));
        assertEquals(1, stage.hud.particleCount);
    }
}
