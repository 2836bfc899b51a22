/*
 * Starts the activity with and without GL ES 2.0 and checks the first-run state: renderer, sound
 * pool, hidden banner, the menu as scene 0 with no overlay, and preferences seeded from the song
 * list.
 */
package obrovex.gameone.pianotiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.view.View;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.data.SongDatabase;
import app.menu.MenuScreen;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheHomeSceneWithFirstRunPreferences() throws IOException {
        StartExample host = new StartExample().start(0x20000);
        assertNotNull(host.renderer);
        assertNotNull(host.renderer.audio.soundPool);
        assertEquals(View.GONE, host.activity.bannerAd.getVisibility());
        assertEquals(0, host.renderer.sceneIndex);
        assertEquals(MenuScreen.class, host.renderer.scenes[0].getClass());
        assertEquals(-1, host.renderer.activeOverlay);

        SongDatabase songs = host.renderer.resources;
        SharedPreferences prefs = songs.prefs;
        List<String> firstRow = songs.list.get(1);
        assertEquals(1, prefs.getInt("level", 0));
        assertEquals(141, prefs.getInt("maxLevel", 0));
        // The song id and title default to the first two columns of list row 1; row 0 is skipped
        // here and in the loop below.
        assertEquals(firstRow.get(0), prefs.getString("songId", null));
        assertEquals(firstRow.get(1), prefs.getString("currentSong", null));
        // Every number of the music list names a song file that the app can open.
        for (List<String> row : songs.list.subList(1, songs.list.size())) {
            // Each row's first column is a number keyed into songs; if the file is absent, opening
            // the asset throws IOException and fails the test.
            host.activity.getAssets().open("song/" + songs.songs.get(Integer.parseInt(row.get(0)))).close();
        }
    }

    @Test
    public void aDeviceWithoutOpenGlEs2GetsNoRenderer() {
        // 0x10000 packs GL ES 1.0, so neither a renderer nor a banner view is made.
        StartExample host = new StartExample().start(0x10000);
        assertNull(host.activity.glView.renderer);
        assertNull(host.activity.bannerAd);
    }
}
