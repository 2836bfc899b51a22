/*
 * Builds two mirrored quads from one atlas region, the second flipped in both geometry and texture
 * coordinates. Each update advances a phase by 30 degrees per time unit and draws both quads
 * tilted by up to 15 degrees about z. They are placed at mirrored x offsets beyond the screen
 * edges. The two matrices are the renderer's shared temporaries.
 */
package game.scene;

import android.opengl.Matrix;

import app.gl.GlUtils;
import app.render.GameRenderer;
import app.render2.SpriteRenderer;

import java.nio.FloatBuffer;

public class Spinner {

	public final SpriteRenderer config;
	public final float[] baseMatrix;
	public final float[] matrix;
	public final FloatBuffer leftBuffer;
	public final FloatBuffer leftTexCoords;
	public final FloatBuffer rightBuffer;
	public final FloatBuffer rightTexCoords;
	public float offsetX;
	public float offsetY;
	public float rotationDeg;
	public float angle;

	public Spinner(GameRenderer engine) {
		config = engine.matrices;
		baseMatrix = config.tempMatrix;
		matrix = config.tempMatrix2;
		
		float size = 1.2F * config.aspectRatio;
		float[] vertices = GlUtils.createOffsetRectangle(size, 2.3F, 0.0F, -1.15F);
		float[] texCoords = GlUtils.createAtlasTexCoords(1024.0F, 1024.0F, 21.0F, 9.0F, 316.0F, 683.0F);
		
		GlUtils.rotate(vertices, 0.0F, 0.0F, 25.0F);
		leftBuffer = GlUtils.createFloatBuffer(vertices);
		leftTexCoords = GlUtils.createFloatBuffer(texCoords);
		GlUtils.flip(vertices);
		GlUtils.rotate(vertices, 0.0F, 180.0F, 0.0F);
		GlUtils.flip(texCoords);
		rightBuffer = GlUtils.createFloatBuffer(vertices);
		rightTexCoords = GlUtils.createFloatBuffer(texCoords);
		
		// Puts the left quad's center a tenth of its width past the left edge; the right quad uses
		// -offsetX.
		offsetX = -config.aspectRatio - 0.1F * size;
		offsetY = 1.23F;
	}

	public void update(float deltaTime) {
		rotationDeg = rotationDeg + 30.0F * deltaTime;
		// Wrapping keeps the phase small for float precision; sine is periodic, so the sway is
		// unchanged.
		if (rotationDeg > 360.0F)
			rotationDeg %= 360.0F;
		
		angle = (float) Math.sin(rotationDeg * Math.PI / 180.0) * 15.0F;
		
		// The base is copied before each quad, so the left quad's transform does not carry into
		// the right quad's.
		System.arraycopy(baseMatrix, 0, matrix, 0, 16);
		Matrix.translateM(matrix, 0, offsetX, offsetY, 0.0F);
		Matrix.rotateM(matrix, 0, angle, 0.0F, 0.0F, 1.0F);
		config.drawMesh(leftBuffer, leftTexCoords, 7, matrix);
		
		System.arraycopy(baseMatrix, 0, matrix, 0, 16);
		Matrix.translateM(matrix, 0, -offsetX, offsetY, 0.0F);
		Matrix.rotateM(matrix, 0, angle, 0.0F, 0.0F, 1.0F);
		config.drawMesh(rightBuffer, rightTexCoords, 7, matrix);
	}
}
