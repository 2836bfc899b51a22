package app.draw;

import app.render.GameRenderer;
import game.input.SoundManager;
import app.render2.SpriteRenderer;
import app.game.stage.ScoreKeeper;
import java.util.Random;

public class ScoreRenderer {

	public float elapsed = 0;

	public int hits = 0;
	public int misses = 0;
	public int combo = 0;

	public float offset = 0;
	public float scale = 0;

	public final ScoreKeeper canvas;
	public final SoundManager layout;
	public final Random random;
	public final SpriteRenderer timing;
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
	 * All shared buffers come from the renderer; the name canvas holds the ScoreKeeper, not the
	 * renderer.
	 */
	public ScoreRenderer(GameRenderer canvas, ScoreKeeper linkedScore) {
		timing = canvas.matrices;
		beatCoords = timing.tempMatrix;
		beatWidths = timing.tempMatrix2;
		beatSpacing = timing.aspectRatio;
		random = canvas.random;
		layout = canvas.audio;

		this.canvas = linkedScore;

		laneX = new float[2];
		laneY = new float[2];

		//Default
		laneX[0] = beatSpacing / 2;
		baseSize = laneX[0] * .16f;
	}

	/**
	 * Returns to the start of the range without clearing hits, misses or combo.
	 */
	public void reset() {
		elapsed = 0;
		currentIndex = startIndex;
	}
}
