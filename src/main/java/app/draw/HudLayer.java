package app.draw;

import app.render.GameRenderer;
import app.data.SongDatabase;
import app.text.glyph.TextRenderer;
import app.render2.SpriteRenderer;
import app.gl.GlUtils;
import java.nio.FloatBuffer;

public class HudLayer
{
	public final float[] colors;  // alias of config.tempMatrix;
	public final float panelY;
	public final float width;
	public final float iconX;
	public final float endY;
	public final float lowY;
	public final SpriteRenderer config;
	public final SongDatabase painter;
	public final TextRenderer upButton;
	public final TextRenderer downButton;
	public final FloatBuffer shadowBuffer;
	public final FloatBuffer frameBuffer;
	public final FloatBuffer highlightBuffer;
	
	public HudLayer(GameRenderer r)
	{
		this.config = r.matrices;
		this.colors = r.matrices.tempMatrix;
		this.painter = r.resources;
		
		this.panelY = -0.86f;
		this.width = 0.07f;
		// iconX depends on config.aspectRatio. For example, with aspectRatio 1.0 it is -0.9 + 0.035 = -0.865.
		iconX = (config.aspectRatio * -0.9f) + 0.035f;
		endY = -0.8096f;
		lowY = -0.93f;
		// The shadow quad is twice config.aspectRatio wide and 0.28 high, and its last argument is
		// panelY.
		shadowBuffer = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(config.aspectRatio * 2.0f, 0.28f, 0.0f, panelY));
		frameBuffer = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(width, width, iconX, endY));
		// This quad shares iconX and width with the frame but ends at lowY instead of endY.
		highlightBuffer = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(width, 0.079607844f, iconX, lowY));

		// Both buttons are built from the same SpriteRenderer and font, so state held
		// there is shared between them.
		upButton = new TextRenderer(config, r.smallFont);
		downButton = new TextRenderer(config, r.smallFont);
	}
}
