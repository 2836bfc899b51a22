/*
 * Collects shared drawing state from a GameRenderer (the SpriteRenderer, its two scratch matrices,
 * the random source and the aspect ratio) and builds two rectangle vertex buffers sized from that
 * ratio.
 */
package app.draw;

import app.render.GameRenderer;
import app.render2.SpriteRenderer;
import app.gl.GlUtils;
import java.nio.FloatBuffer;
import java.util.Random;

public class ScreenBuffers
{
	public final Random random;
	
	public final SpriteRenderer config;
	public final float size;
	public final float halfSize;

	public final FloatBuffer vertexBuffer;
	public final FloatBuffer innerBuffer;
	
	public final float[] colors; // alias of config.tempMatrix
	public final float[] points; // alias of config.tempMatrix2
	public float scrollX;
	public float scrollY;
	public float scale;
	public float alpha;
	public int count;
	public int index;


	public ScreenBuffers(GameRenderer r)
	{
		this.config = r.matrices;
		this.colors = r.matrices.tempMatrix;
		this.points = r.matrices.tempMatrix2;
		this.size = r.matrices.aspectRatio;
		this.random = r.random;

		halfSize = size * 0.5f;
		// The first circle's radius is half of the shared size value (matrices.aspectRatio).
		vertexBuffer = GlUtils.createFloatBuffer(GlUtils.createRectangle(halfSize, 0.5f));

		// With aspectRatio 1.0, halfSize is 0.5, small is 0.45 and edge is 86 * 0.45 / 204 ≈ 0.19,
		// so the inner rectangle keeps an 86:204 proportion between its two sizes.
		float small = halfSize * 0.90f;
		float edge = 86.0f * small / 204.0f;
		innerBuffer = GlUtils.createFloatBuffer(GlUtils.createRectangle(small, edge));
	}
}
