/*
 * Records x and z, and maps y into four bands split at -range/2, 0 and range/2, storing range
 * times -0.75, -0.25, 0.25 or 0.75 as amplitude; range 1.5 and y 0.3 gives 0.375.
 */
package game.scene;

import app.render.GameRenderer;
import app.render2.SpriteRenderer;

/**
 * Stores a position and picks one of four evenly spaced slots across the range
 */
public class Swing {

	public final SpriteRenderer config;
	public final float[] speeds;
	public final float[] sizes;
	public final float range;
	public float amplitude;
	public float lastX;
	public float lastY;
	public float halfRange;

	public Swing(GameRenderer engine) {
		this.config = engine.matrices;
		this.range = this.config.aspectRatio;
		this.speeds = this.config.tempMatrix;
		this.sizes = this.config.tempMatrix2;
		this.halfRange = 0.5F * this.range;
	}

	public void update(float x, float y, float z) {
		lastX = x;
		lastY = z;

		float factor;
		// A y exactly on a boundary goes to the higher band, so y = 0 gives 0.25.
		if (y < -0.5F * range) {
			factor = -0.75F;
		} else if (y < 0.0F) {
			factor = -0.25F;
		} else if (y < 0.5F * range) {
			factor = 0.25F;
		} else {
			factor = 0.75F;
		}

		amplitude = range * factor;
	}
}
