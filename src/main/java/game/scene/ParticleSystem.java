package game.scene;

import app.render.GameRenderer;
import app.render2.SpriteRenderer;

import java.util.Random;

/**
 * Ambient particle effect
 * Spawns particles with random frames, velocities and positions
 */
public class ParticleSystem {

	public final float[] centers;
	public final float[] spans;
	public final float[] angleRange;
	
	public final SpriteRenderer renderer;
	public final float[] baseMatrix;
	public final float[] matrix;
	public final float halfWidth;
	public final Random random;
	public final int[] frames;
	public final int[] frameIndex;
	public final float[] sizes;
	public final float[] positions;
	public final float[] rotations;
	public final float[] velocities;
	public boolean running;
	public boolean[] active;

	public ParticleSystem(GameRenderer engine, int maxParticles, float[] spans, float[] centers, float[] angles) {
		this.centers = centers;
		this.spans = spans;
		// Converts the angle range from degrees to radians for Math.cos and Math.sin.
		this.angleRange = new float[] { angles[0] * (float) Math.PI / 180.0F, angles[1] * (float) Math.PI / 180.0F };
		
		// These arrays and the halfWidth value are the renderer's own. They are shared with any
		// other object that reads them.
		renderer = engine.matrices;
		baseMatrix = renderer.tempMatrix;
		matrix = renderer.tempMatrix2;
		halfWidth = renderer.aspectRatio;
		random = engine.random;
		// Particles draw only from these seven frame ids.
		frames = new int[] {75, 76, 77, 78, 79, 80, 81};
		frameIndex = new int[maxParticles];
		sizes = new float[maxParticles];
		positions = new float[maxParticles * 2];
		rotations = new float[maxParticles];
		velocities = new float[maxParticles * 2];
		active = new boolean[maxParticles];

		// Every slot starts with a random state, so no particle begins zeroed.
		for(int i = 0; i < maxParticles; i++)
			resetParticle(i);
	}

	// Resets a particle to a new random state
	public final void resetParticle(int i) {
		frameIndex[i] = frames[random.nextInt(frames.length)];
		
		// Size falls in the range 0.01 to 0.05.
		sizes[i] = 0.04F * (random.nextFloat() + 0.25F);
		
		float angle = angleRange[0] + random.nextFloat() * (angleRange[1] - angleRange[0]);
		// Speed falls in the range 0.5 to 1.0, along a random direction inside angleRange.
		float speed = 0.5F * (random.nextFloat() + 1.0F);
		float vx = (float) Math.cos(angle) * speed;
		float vy = (float) Math.sin(angle) * speed;
		
		int k = 2 * i;
		velocities[k] = vx;
		velocities[k + 1] = vy;
		// Spawns within half a span on either side of the center on each axis.
		positions[k] = centers[0] + spans[0] * (0.5F - random.nextFloat());
		positions[k + 1] = centers[1] + spans[1] * (0.5F - random.nextFloat());
	}
}
