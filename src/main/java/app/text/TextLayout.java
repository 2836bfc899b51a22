/*
 * Lays out a string of digits against a GlyphTable, recording for each character the vertex range
 * of the table's buffer to draw and the spacing to move before it.
 */
package app.text;

public class TextLayout
{
	public int length;
	public float scale;
	public final float[] position;
	public float[] glyphSpacing;
	public int[] glyphOffsets;
	public int[] glyphWidths;
	public final GlyphTable table;
	
	public TextLayout(GlyphTable t)
	{
		this.table = t;
		this.position = new float[2];
		this.scale = 1.0f;
	}
	
	public void layoutText(String text, boolean orlater)
	{
		int count = text.length();
		length = count;
		// Arrays only grow, so after a shorter string the entries past length keep old values; an
		// empty string fails at charAt(0).
		if (glyphOffsets == null || glyphOffsets.length < count)
		{
			glyphSpacing = new float[count];
			glyphOffsets = new int[count];
			glyphWidths = new int[count];
		}
		
		GlyphTable t = table;
		int[] offset = glyphOffsets;
		int[] widths = glyphWidths;
		float[] spacing = glyphSpacing;
		
		char c = text.charAt(0);
		
		// Any character that is not a digit falls back to the glyph for 0.
		if (c < '0' || c > '9')
			c = 0;
		else c -= '0';
		float wide = t.spacings[c];
		offset[0] = t.starts[c];
		widths[0] = t.advances[c];
		spacing[0] = 0;
		
		for (int i = 1; i < count; i += 1)
		{
			// spacing before a glyph is the advance of the previous one
			spacing[i] = t.spacings[c];
			c = text.charAt(i + 0);
			if (c < '0' || c > '9')
				c = 0;
			else c -= '0';
			wide += t.spacings[c];
			offset[i] = t.starts[c];
			widths[i] = t.advances[c];
		}
		
		// shift the start position
		if (orlater)
			spacing[0] -= wide * 0.5f + 0.029411765f;
	}
}
