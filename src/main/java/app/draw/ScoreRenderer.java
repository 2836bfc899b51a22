/*
 * Holds the playback state for drawing a score: hit, miss and combo counters, a window of indices
 * into the notes, lane positions and screen bounds. The constructor takes its sprite renderer,
 * random source, audio and two scratch float arrays from the GameRenderer, and reset rewinds
 * playback to startIndex.
 */
package app.draw;

import app.render.GameRenderer;
import game.input.SoundManager;
import app.render2.SpriteRenderer;
import app.game.stage.ScoreKeeper;
import java.util.Random;

public class ScoreRenderer {

	public float speed = 0;

	public int hits = 0;
	public int misses = 0;
	public int combo = 0;

	public float offset = 0;
	public float scale = 0;

	public final ScoreKeeper scoreKeeper;
	public final SoundManager audio;
	public final Random random;
	public final SpriteRenderer renderer;
	public final float[] beatCoords;
	public final float[] beatWidths;
	public final float beatSpacing;

	public int startIndex;
	public int endIndex;
	public int currentIndex;

	public int index = 0;

	public final float[] laneX;
	public final float[] laneY;
	public float baseSize;
	public float left = 0;
	public float top = 0;
	public float right = 0;
	public float bottom = 0;

	public String[] noteLabels;
	public float[] noteWidths;

	/**
	 * All shared buffers come from the renderer.
	 */
	public ScoreRenderer(GameRenderer game, ScoreKeeper linkedScore) {
		renderer = game.matrices;
		// These are the renderer's own arrays, not copies, so anything else writing tempMatrix or
		// tempMatrix2 changes them too.
		beatCoords = renderer.tempMatrix;
		beatWidths = renderer.tempMatrix2;
		beatSpacing = renderer.aspectRatio;
		random = game.random;
		audio = game.audio;

		this.scoreKeeper = linkedScore;

		laneX = new float[2];
		laneY = new float[2];

		//Default
		laneX[0] = beatSpacing / 2;
		baseSize = laneX[0] * .16f;
	}

	public void reset() {
		speed = 0;
		// Counters and lane values are kept; only speed and the current index are rewound.
		currentIndex = startIndex;
	}
}
