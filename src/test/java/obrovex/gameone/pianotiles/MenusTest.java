/*
 * Plays the menus through taps, drags and multi-touch events on a StartExample host. It checks the
 * results in the shared preferences, the renderer's scene and overlay, the intents started and the
 * list scroll positions. player() seeds the preference file the app reads before the host starts,
 * so each test begins from a chosen level and balance; tests that skip it get first-run values.
 * Pixel constants are screen coordinates, turned into list positions at 672 px a panel unit.
 */
package obrovex.gameone.pianotiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.menu.LevelItem;
import app.menu.MenuItem;
import app.menu.ScrollableMenu;
import app.menu.SoundToggleItem;

/** The menus as a player uses them at 1080 x 1920: the bottom bar, the music list, the settings list. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    // Bottom bar buttons (MenuScreen).
    static final int BAR = 1790, HOME = 170, MUSIC = 417, SHARE = 663, SETTINGS = 910;
    // The submenus draw into the panel from pixel y 346 to 1690 (panel y 1 to -1, 672 px a unit).
    // Music list at rest: a song's button at x 869, songs 1 to 5 at y 526, 796, 1066, 1336, 1606.
    static final int SONG = 869;
    // Settings list: the row buttons at x 130; Sound, Share, Facebook, Rate at y 435, 634, 833, 1032.
    static final int ROW = 130;

    /**
     * The file name must match the app's, since tests both seed it and read the app's writes from
     * it.
     */
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("appInfor", Context.MODE_PRIVATE);

    static int songY(int song) {
        // Songs are 270 px apart: song 4 is at 526 + 3 * 270 = 1336.
        return 526 + 270 * (song - 1);
    }

    static int rowY(int row) {
        // Rows are 199 px apart: row 3, Rate, is at 435 + 3 * 199 = 1032.
        return 435 + 199 * row;
    }

    /** A returning player: level, songs in the list (5 a level less 4), hearts, music notes, diamonds. */
    void player(int level, int maxLevel, int hearts, int notes, int diamonds) {
        // commit() writes synchronously, so the values are stored before the host starts and reads
        // them.
        prefs.edit().putInt("level", level).putInt("maxLevel", maxLevel).putBoolean("sound", true)
                .putString("songId", "1").putString("currentSong", "Twinkle Twinkle").putInt("heartValue", hearts)
                .putInt("musicValue", notes).putInt("diamondValue", diamonds).commit();
    }

    /** How far the music list has moved up: 0 with song 1 at the top of the panel. */
    static float scrolled(ScrollableMenu list) {
        LevelItem last = list.menuItems[list.lastVisible];
        // The result is in panel units of 672 px, the same scale as scrollPos in the two-finger
        // test.
        return list.scrollPos + last.offset + last.height * (list.lastVisible + .5f) - list.topLimit;
    }

    /** A two-finger event: the first finger at (300, firstY), the second held at (300, 1650). */
    static void twoFingers(StartExample app, int action, float firstY) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // Distinct ids let the view tell the fingers apart across events; the first pointer keeps
        // the default id 0.
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = at[1].x = 300;
        at[0].y = firstY;
        at[1].y = 1650;
        long now = SystemClock.uptimeMillis();
        app.activity.glView.onTouchEvent(MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static Intent started(StartExample app) {
        return shadowOf(app.activity).getNextStartedActivity();
    }

    @Test
    public void theMusicListStartsAFreeSong() {
        // Level 2 with an empty balance, so song 2 can only start if it is free.
        player(2, 141, 0, 0, 0);
        StartExample app = new StartExample().start(0x20000);
        app.tap(MUSIC, BAR);
        app.tap(SONG, songY(2));
        assertEquals("StageScreen", app.renderer.scenes[app.renderer.sceneIndex].getClass().getSimpleName());
        assertEquals("2", prefs.getString("songId", null));
        assertEquals("Ode to Joy", prefs.getString("currentSong", null));
    }

    @Test
    public void theSettingsListTurnsSoundOffSharesAndRates() {
        StartExample app = new StartExample().start(0x20000);
        app.tap(SETTINGS, BAR);
        app.tap(ROW, rowY(0));
        assertFalse(prefs.getBoolean("sound", true));
        app.tap(ROW, rowY(1));
        assertEquals(Intent.ACTION_CHOOSER, started(app).getAction());
        app.tap(ROW, rowY(2));
        assertTrue(started(app).getDataString().contains("facebook"));
        app.tap(ROW, rowY(3));
        // The Rate row is expected to open the market URI for this package, the same target as
        // action 0.
        assertEquals("market://details?id=" + app.activity.getPackageName(), started(app).getDataString());
    }

    @Test
    public void theBottomBarOpensWhatItsButtonsSay() {
        StartExample app = new StartExample().start(0x20000);
        app.tap(SHARE, BAR);
        assertEquals(Intent.ACTION_CHOOSER, started(app).getAction());
        app.tap(SETTINGS, BAR);
        app.tap(ROW, rowY(0));
        assertFalse("the Sound row answers", prefs.getBoolean("sound", true));
        app.tap(MUSIC, BAR);
        app.drag(300, 1500, 300, 1000);
        // 500 px up is 500 / 672 ≈ .74 units, so more than .5 shows the list followed the finger.
        assertTrue("the music list scrolls", scrolled(app.renderer.menuScreen.musicList) > .5f);
        app.tap(HOME, BAR);
        // (540, 1152) is the home view's play button, the same point ActivityTest taps.
        app.tap(540, 1152);
        assertEquals("the home view's play button answers", 1, app.renderer.sceneIndex);
    }

    @Test
    public void aSongLockedByLevelShowsItsLevelAndDoesNothing() {
        // Level 1 with 100 notes is enough to pay for song 4, so only the level lock can stop a
        // purchase.
        player(1, 141, 0, 100, 0);
        StartExample app = new StartExample().start(0x20000);
        app.tap(MUSIC, BAR);
        // Song 2 is free and song 4 costs 20 notes, both from level 2.
        for (LevelItem locked : new LevelItem[]{app.renderer.menuScreen.musicList.menuItems[1], app.renderer.menuScreen.musicList.menuItems[3]}) {
            assertEquals(7, locked.button.imageIds[0]);
            // Six vertices per character quad: the 16 characters of the label make 96.
            assertEquals(6 * "level 2 required".length(), locked.lockLabel.vertexCount);
        }
        app.tap(SONG, songY(2));
        app.tap(SONG, songY(4));
        assertEquals(0, app.renderer.sceneIndex);
        assertEquals(-1, app.renderer.activeOverlay);
        assertEquals("1", prefs.getString("songId", null));
        assertEquals(100, prefs.getInt("musicValue", 0));
        assertFalse(prefs.getBoolean("unlocked4", false));
    }

    @Test
    public void aPricedSongIsBoughtWithEnoughAndAskedForWithTooLittle() {
        // Level 2 with 25 hearts, 5 notes and 10 diamonds: enough for songs 3 and 5, not for song
        // 4's 20 notes.
        player(2, 141, 25, 5, 10);
        StartExample app = new StartExample().start(0x20000);
        app.tap(MUSIC, BAR);
        LevelItem hearts = app.renderer.menuScreen.musicList.menuItems[2];
        assertEquals(18, hearts.button.imageIds[0]);
        app.tap(SONG, songY(3));
        // 25 hearts less the price leaves 5, so song 3 costs 20; its icon then changes from 18 to
        // 6, the play icon the later check names, and its lock label goes.
        assertEquals(5, prefs.getInt("heartValue", 0));
        assertTrue(prefs.getBoolean("unlocked3", false));
        assertEquals(6, hearts.button.imageIds[0]);
        assertNull(hearts.lockLabel);
        app.tap(SONG, songY(5));
        assertEquals("the whole balance pays", 0, prefs.getInt("diamondValue", -1));
        assertTrue(prefs.getBoolean("unlocked5", false));
        assertEquals(-1, app.renderer.activeOverlay);

        // With 5 notes left, song 4 opens overlay 0 with the note icon and the banner, and nothing
        // is spent.
        app.tap(SONG, songY(4));
        assertEquals(0, app.renderer.activeOverlay);
        assertEquals("the music note icon", 10, app.renderer.levelScreen.iconSprite);
        assertEquals(View.VISIBLE, app.activity.bannerAd.getVisibility());
        assertEquals(5, prefs.getInt("musicValue", 0));
        assertFalse(prefs.getBoolean("unlocked4", false));
        app.frames(.5f);
        app.tap(946, 563);
        assertEquals(-1, app.renderer.activeOverlay);
        assertEquals(View.GONE, app.activity.bannerAd.getVisibility());

        // A second host on the same preferences acts as the next start: the purchases must
        // persist, and playing song 3 must spend no more hearts.
        StartExample again = new StartExample().start(0x20000);
        again.tap(MUSIC, BAR);
        assertEquals("song 3 shows play, not its price", 6, again.renderer.menuScreen.musicList.menuItems[2].button.imageIds[0]);
        again.tap(SONG, songY(3));
        assertEquals("bought song 3 plays on the next start", "3", prefs.getString("songId", null));
        assertEquals(1, again.renderer.sceneIndex);
        assertEquals(5, prefs.getInt("heartValue", 0));
    }

    @Test
    public void soundTurnsOffAndOnWithANote() {
        StartExample app = new StartExample().start(0x20000);
        app.tap(SETTINGS, BAR);
        // The Sound row is item 0 of the second entry of menuScreen's screens, read by reflection;
        // the icon array is held so later changes show through it.
        MenuItem[] rows = ReflectionHelpers.getField(ReflectionHelpers.<Object[]>getField(app.renderer.menuScreen, "screens")[1], "items");
        int[] icon = ((SoundToggleItem) rows[0]).button.imageIds;
        assertEquals(22, icon[0]);
        app.tap(ROW, rowY(0));
        assertFalse(prefs.getBoolean("sound", true));
        assertFalse(prefs.getBoolean("music", true));
        assertEquals(23, icon[0]);
        // Earlier sounds are cleared, so the count below covers only the second press, the one
        // that turns sound back on.
        shadowOf(app.renderer.audio.soundPool).clearPlayed();
        app.tap(ROW, rowY(0));
        assertTrue(prefs.getBoolean("sound", false));
        assertTrue(prefs.getBoolean("music", false));
        assertEquals(22, icon[0]);
        List<?> played = ReflectionHelpers.getField(shadowOf(app.renderer.audio.soundPool), "playedSounds");
        assertEquals("the note, as the press itself was silent", 1, played.size());
    }

    @Test
    public void aSecondFingerLeavesTheDragToTheFirst() {
        StartExample app = new StartExample().start(0x20000);
        app.tap(MUSIC, BAR);
        app.touch(MotionEvent.ACTION_DOWN, 300, 1000);
        // POINTER_DOWN with pointer index 1 shifted in: the second finger lands at 1650 while the
        // first stays at 1000.
        twoFingers(app, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 1000);
        twoFingers(app, MotionEvent.ACTION_MOVE, 990);
        app.frames(.016f);
        // Only the first finger's 10 px counts: 10 / 672 ≈ .0149 units after one 16 ms frame.
        assertEquals("the list moves the first finger's 10 px", 10 / 672f, app.renderer.menuScreen.musicList.scrollPos, 1e-4f);
    }

    @Test
    public void aFlingSlidesOnAndStopsAtTheListsEnds() {
        player(3, 3, 0, 0, 0);
        StartExample app = new StartExample().start(0x20000);
        app.tap(MUSIC, BAR);
        ScrollableMenu list = app.renderer.menuScreen.musicList;
        app.drag(300, 1500, 300, 1300);
        float released = scrolled(list);
        // The 200 px drag moves about .3 units; the fling must carry the list more than .1 further
        // within a second, then stop.
        app.frames(1);
        float rest = scrolled(list);
        assertTrue("slides on after the release", rest > released + .1f);
        app.frames(1);
        assertEquals("and comes to rest", rest, scrolled(list), 1e-4f);
        // lastVisible below the last index shows this stop came from the fling slowing, not from
        // reaching the list's end.
        assertTrue("inside the list", list.lastVisible < list.itemCount - 1);

        for (int i = 0; i < 2; i++) {
            // Each 900 px drag is about 1.34 units, with 1.5 s of frames to settle; two of them
            // reach the end.
            app.drag(300, 1600, 300, 700);
            app.frames(1.5f);
        }
        LevelItem last = list.menuItems[list.itemCount - 1];
        assertEquals(list.itemCount - 1, list.lastVisible);
        // The last item's bottom edge, scrollPos + offset - height / 2, must sit exactly on
        // bottomLimit, not past it.
        assertEquals("the last song rests on the bottom limit", list.bottomLimit, list.scrollPos + last.offset - last.height / 2, 1e-4f);
        for (int i = 0; i < 2; i++) {
            // Dragging down by the same amounts must bring scrolled() back to exactly 0, not
            // beyond the top.
            app.drag(300, 700, 300, 1600);
            app.frames(1.5f);
        }
        assertEquals("the first song rests at the top", 0f, scrolled(list), 1e-4f);
    }
}
