package app.draw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreParserTest {
    /** Melody and bass of one song: a plain tile over a bass note, a chord tile, a hold tile. */
    @Test
    public void twoScoresMergeIntoTilesWithDurationsAndNotes() {
        ScoreParser parser = new ScoreParser();
        // The bass c1[K] is 16 beats, so it covers the first two parts; U then rests 8 more, and
        // c1[J] starts at beat 24.
        parser.load("{\"id\":1,\"baseBeats\":0.5,\"bpm\":90,\"scores\":[\"c2[L],e2.g2[L],f2[J],\",\"c1[K],U,c1[J],\"]}");

        assertEquals(3, parser.partCount);
        AnimationFrames first = parser.tracks[0], chord = parser.tracks[1], hold = parser.tracks[2];
        assertEquals(0, first.kind);
        assertEquals(16f, first.length, 0f);
        assertEquals(1, first.noteCount);
        assertEquals("c2.c1", first.texts[0]);
        assertEquals(16f, first.timings[0], 0f);

        // The chord has no bass note of its own, as c1[K] still sounds from the first part.
        assertEquals("e2.g2", chord.texts[0]);
        assertEquals(16f, chord.length, 0f);

        // Longer than one row (16): a hold tile, whose bass note comes after the melody's first.
        assertEquals(3, hold.kind);
        assertEquals(64f, hold.length, 0f);
        assertEquals(2, hold.noteCount);
        assertArrayEquals(new String[]{"f2", "c1"}, hold.texts);
        // The bass c1 starts at beat 24, 8 beats into this part, which is 16 after baseBeats 0.5.
        assertEquals(16f, hold.timings[0], 0f);
    }
}
