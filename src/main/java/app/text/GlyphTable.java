/*
 * Builds a digit font for 0 to 9 from filled rectangles turned into triangles, scales it to unit
 * height and pairs it with a per-vertex color buffer. starts and advances index into vertexBuffer,
 * so a caller can draw one digit from its first vertex and vertex count. spacings gives the
 * advance after each digit, in the same units as the vertices.
 */
package app.text;

import app.color.Palette;
import app.gl.GlUtils;
import java.nio.FloatBuffer;

public class GlyphTable
{
	public final int[] advances; // vertex count of each digit
	public final int[] starts; // first vertex of each digit
	public final float[] spacings; // letter advance
	public final FloatBuffer vertexBuffer;
	public final FloatBuffer colorBuffer;
	
	public GlyphTable()
	{
		// Each rectangle becomes six vertices, so a digit's count is six times its rectangle
		// count; for example, digit 0 has nine rectangles and 54 vertices.
		advances = new int[] {
			54, 48, 66, 66, 66, 66, 72, 60, 78, 66 };
		
		// Running sums of advances, where each start is the previous start plus that digit's
		// count; the last digit ends at 576 + 66 = 642 vertices.
		starts = new int[] {
			0, 54, 102, 168, 234, 300, 366, 438, 498, 576 };

		spacings = new float[] {
			20, 12, 20, 20, 20, 20, 20, 20, 20, 20 };

		/* 0-9 digits */
		float[] font = GlUtils.rectsToTriangles(new float[] {
			// 0 (54)
			0, 0, 22, 2,    0, 2, 2, 30,    0, 32, 22, 2,
			20, 2, 2, 30,   10, 10, 2, 14,  2, 2, 18, 8,
			2, 10, 8, 14,   2, 24, 18, 8,   12, 10, 8, 14,
			
			// 1 (48)
			2, 0, 12, 2,    2, 2, 2, 20,    0, 22, 4, 2,
			0, 24, 2, 8,    0, 32, 14, 2,   12, 0, 2, 32,
			4, 2, 8, 22,    2, 24, 10, 8,

			// 2 (66)
			0, 0, 22, 2,    0, 2, 2, 30,    0, 32, 22, 2,
			20, 0, 2, 32,   10, 10, 10, 2,  2, 22, 10, 2,
			2, 2, 18, 8,    2, 10, 8, 2,    2, 12, 18, 10,
			12, 22, 8, 2,   2, 24, 18, 8,
			
			// 3 (66)
			0, 0, 22, 2,    0, 2, 2, 30,    0, 32, 22, 2,
			20, 0, 2, 32,   2, 10, 10, 2,   2, 22, 10, 2,
			2, 2, 18, 8,    12, 10, 8, 2,   2, 12, 18, 10,
			12, 22, 8, 2,   2, 24, 18, 8,

			// 4 (66)
			10, 0, 12, 2,   10, 2, 2, 4,    0, 6, 12, 2,
			0, 8, 2, 24,    0, 32, 22, 2,   20, 0, 2, 32,
			10, 16, 2, 16,  12, 2, 8, 6,    2, 8, 18, 8,
			2, 16, 8, 16,   12, 16, 8, 16,
			
			// 5 (66)
			0, 0, 22, 2,    0, 2, 2, 30,    0, 32, 22, 2,
			20, 0, 2, 32,   2, 10, 10, 2,   10, 22, 10, 2,
			2, 2, 18, 8,    12, 10, 8, 2,   2, 12, 18, 10,
			2, 22, 8, 2,    2, 24, 18, 8,
			
			// 6 (72)
			0, 0, 22, 2,    0, 2, 2, 30,    0, 32, 22, 2,
			20, 0, 2, 32,   10, 10, 2, 2,   10, 22, 10, 2,
			2, 2, 18, 8,    2, 10, 8, 2,    12, 10, 8, 2,
			2, 12, 18, 10,  2, 22, 8, 2,    2, 24, 18, 8,
			
			// 7 (60)
			10, 0, 12, 2,   10, 2, 2, 12,   0, 14, 12, 2,
			0, 16, 2, 16,   0, 32, 22, 2,   20, 2, 2, 30,
			10, 16, 2, 8,   2, 16, 8, 8,    2, 24, 18, 8,
			12, 2, 8, 22,
			
			// 8 (78)
			0, 0, 22, 2,    0, 2, 2, 30,    0, 32, 22, 2,
			20, 2, 2, 30,   10, 10, 2, 2,   10, 22, 2, 2,
			2, 2, 18, 8,    2, 10, 8, 2,    12, 10, 8, 2,
			2, 12, 18, 10,  2, 22, 8, 2,    12, 22, 8, 2,
			2, 24, 18, 8,
			
			// 9 (66)
			0, 0, 22, 2,    0, 2, 2, 30,    0, 32, 22, 2,
			20, 2, 2, 30,   2, 10, 10, 2,   10, 22, 2, 2,
			2, 2, 18, 8,    2, 12, 8, 20,   10, 12, 2, 10,
			10, 24, 2, 8,   12, 10, 8, 22,
		});
		// Glyph cells span y from 0 to 34, so shifting by -17 centers them on the origin before
		// scaling.
		GlUtils.translate(font, 0.0f, -17.0f);
		// Scaling by 1/34 maps the 34-unit cell height to 1.0, and spacings get the same factor,
		// so an advance of 20 becomes about 0.588.
		GlUtils.scale(spacings, 0.029411765f, 0.029411765f);
		GlUtils.scale(font, 0.029411765f, 0.029411765f);
		
		vertexBuffer = GlUtils.createFloatBuffer(font);

		// per-vertex colors
		float[] color = new float[font.length * 2];
		float[] plum = Palette.plum;
		// Each fill covers a vertex range: the first rectangles listed for a digit get plum and
		// the rest get white. These ranges must add up to the starts and advances above; for
		// example, digit 0 is 30 plum plus 24 white, which makes 54.
		Palette.fillColors(color, plum, 0, 30);

		float[] white = Palette.white;
		Palette.fillColors(color, white, 30, 24);
		Palette.fillColors(color, plum, 54, 36);

		Palette.fillColors(color, white, 90, 12);
		Palette.fillColors(color, plum, 102, 36);

		Palette.fillColors(color, white, 138, 30);
		Palette.fillColors(color, plum, 168, 36);

		Palette.fillColors(color, white, 204, 30);
		Palette.fillColors(color, plum, 234, 42);

		Palette.fillColors(color, white, 276, 24);
		Palette.fillColors(color, plum, 300, 36);

		Palette.fillColors(color, white, 336, 30);
		Palette.fillColors(color, plum, 366, 36);

		Palette.fillColors(color, white, 402, 36);
		Palette.fillColors(color, plum, 438, 42);

		Palette.fillColors(color, white, 480, 18);
		Palette.fillColors(color, plum, 498, 36);

		Palette.fillColors(color, white, 534, 42);
		Palette.fillColors(color, plum, 576, 36);

		Palette.fillColors(color, white, 612, 30);

		this.colorBuffer = GlUtils.createFloatBuffer(color);
	}
}
