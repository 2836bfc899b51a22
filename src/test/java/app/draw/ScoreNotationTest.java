package app.draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the score notation that ScoreParser turns into tiles. Each second score holds one
 * rest per part of the first, as long as that part, so the first score alone sets the tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreNotationTest {

    private static AnimationFrames[] load(String first, String second) {
        ScoreParser parser = new ScoreParser();
        // Lengths are beats divided by baseBeats: [L], 8 beats, gives 16.
        parser.load("{\"id\":1,\"baseBeats\":0.5,\"scores\":[\"" + first + "\",\"" + second + "\"]}");
        // tracks may hold more entries than the parts filled, so only partCount are kept.
        return Arrays.copyOf(parser.tracks, parser.partCount);
    }

    /** Asserts the tile kind (-1 gap, 0 single, 1 and 2 pair, 3 hold), its length and its notes. */
    private static void assertTile(AnimationFrames tile, int kind, float length, String... notes) {
        assertEquals(kind, tile.kind);
        assertEquals(length, tile.length, 1e-4f);
        // texts beyond noteCount are not compared.
        assertArrayEquals(notes, Arrays.copyOf(tile.texts, tile.noteCount));
    }

    @Test
    public void durationLettersSetLengthAndKind() {
        // The second score rests match the first part by part: U 8, T 16, UVWX 15, UWX 11 and V 4
        // beats.
        AnimationFrames[] tiles = load("c1[L],d1[K],UVWX,e1[LNO],f1[M];", "U,T,UVWX,UWX,V;");
        assertEquals(5, tiles.length);
        // [L] is 8 beats, over baseBeats 0.5 a length of 16
        assertTile(tiles[0], 0, 16, "c1");
        assertEquals(16, tiles[0].timings[0], 1e-4f);
        // longer than 16 is a hold tile
        assertTile(tiles[1], 3, 32, "d1");
        // rests only: a gap of 8 + 4 + 2 + 1 beats
        assertTile(tiles[2], -1, 30, "");
        assertTile(tiles[3], 3, 22, "e1");
        // a single tile is never shorter than 16
        assertTile(tiles[4], 0, 16, "f1");
        // The note keeps its own 4 beats, 8, even where the tile is raised to 16.
        assertEquals(8, tiles[4].timings[0], 1e-4f);
    }

    @Test
    public void bracketGroupSpreadsItsSumOverItsNotes() {
        // Each group starts with 5<; the second score's TX, 17 beats, matches the first group.
        AnimationFrames[] tiles = load("5<c1[L],d1[L],e1[O]>,5<g1[L]>,", "TX,U,");
        assertEquals(2, tiles.length);
        // three groups or more make one tile of 8 + 8 + 1 beats with a note per group
        assertTile(tiles[0], 3, 34, "c1", "d1", "e1");
        // The 34 of the tile is split evenly, 34 / 3 to each note.
        assertArrayEquals(new float[]{34 / 3f, 34 / 3f, 34 / 3f}, Arrays.copyOf(tiles[0].timings, 3), 1e-4f);
        // a single group is written out plainly
        assertTile(tiles[1], 0, 16, "g1");
        // groups of rests alone make one gap of 8 + 8 + 8 beats
        assertTile(load("5<U,U,U>,", "TU,")[0], -1, 48, "");
    }

    @Test
    public void pairTilesAndHalfPairsBesideRests() {
        AnimationFrames[] tiles = load("5<c1[M],d1[M]>,<e1[N],f1[N]>,U,g1[M]>,<a1[M],V>,", "V,V,W,W,U,V,V,V,");
        // tiles[4] is the lone rest U; eight parts give eight tiles.
        assertEquals(8, tiles.length);
        assertTile(tiles[0], 1, 8, "c1");
        assertTile(tiles[1], 2, 8, "d1");
        // a pair is never shorter than 8
        assertTile(tiles[2], 1, 8, "e1");
        assertTile(tiles[3], 2, 8, "f1");
        // a half pair whose partner is a rest becomes a single tile of twice its length
        assertTile(tiles[5], 0, 16, "g1");
        assertTile(tiles[6], 0, 16, "a1");
        assertTile(tiles[7], -1, 8, "");
        // the first part has no partner before it: a closing gap stays a gap, a closing half a single tile
        assertTile(load("V>,", "V,")[0], -1, 8, "");
        assertTile(load("c1[M]>,", "V,")[0], 0, 16, "c1");
    }

    @Test
    public void separatorsEndPartsAndMarksSplitThem() {
        AnimationFrames[] tiles = load("c1~d1@e1[K],(c1^e1)[L];f1.g1&a1[L],b1[L]", "T,U;U,");
        // ',' and ';' end a part alike; what follows the last separator is not read
        assertEquals(3, tiles.length);
        // each mark opens a note sharing the part's beats evenly
        assertTile(tiles[0], 3, 32, "c1", "d1", "e1");
        // [K] is 16 beats, 32, shared three ways.
        assertArrayEquals(new float[]{32 / 3f, 32 / 3f, 32 / 3f}, Arrays.copyOf(tiles[0].timings, 3), 1e-4f);
        // '^', '&' and '.' join notes played together
        assertTile(tiles[1], 0, 16, "c1.e1");
        assertTile(tiles[2], 0, 16, "f1.g1.a1");
    }

    @Test
    public void secondScoreNoteCarriesIntoTheNextParts() {
        // b2 lasts 16 beats from beat 4: through the second part and 4 beats into the third
        AnimationFrames[] tiles = load("c1[L],d1[L],e1[L];", "a1[M],b2[K],c2[M];");
        // c1 and a1 start together; timings[0] of 8 is a1's 4 beats, until b2 starts.
        assertArrayEquals(new String[]{"c1.a1", "b2"}, Arrays.copyOf(tiles[0].texts, 2));
        assertEquals(8, tiles[0].timings[0], 1e-4f);
        assertTile(tiles[1], 0, 16, "d1");
        // b2 ends 4 beats into this part, where c2 starts; e1's timing of 8 is those 4 beats.
        assertTile(tiles[2], 0, 16, "e1", "c2");
        assertEquals(8, tiles[2].timings[0], 1e-4f);
    }
}
