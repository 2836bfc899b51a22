/*
 * Draws a counter badge made of a body rectangle, a square icon to its left, a small square using
 * sprite 13 and texture 3 to its right, and a text label holding the number. All vertex buffers
 * are built once, around the given centre, in the constructor. The public sprite and texture ids
 * for the body and icon are read on every draw, so they can be set after construction. setValue
 * replaces the label text.
 */
package app.menu;

import app.color.Palette;
import app.render2.SpriteRenderer;
import app.text.glyph.GlyphLayout;
import app.text.glyph.TextRenderer;
import app.gl.GlUtils;
import java.nio.FloatBuffer;

public class CounterBadge {
    private final FloatBuffer bodyBuffer, iconBuffer, shadowBuffer;
    public int bodyTexture, bodySprite, iconTexture, iconSprite;
    private final TextRenderer label;
    private final float labelSize, x, y;
    private final SpriteRenderer renderer;

    public CounterBadge(SpriteRenderer renderer, float width, float height,
                        float centerX, float centerY, GlyphLayout font) {

        this.renderer = renderer;
        x = centerX;
        y = centerY;

        bodyBuffer = GlUtils.createFloatBuffer(
                GlUtils.createOffsetRectangle(width, height, centerX, centerY));

        // The icon is square at 1.25 times the badge height, centred 40% of the width left
        // of centre.
        float size = 1.25f * height;
        iconBuffer = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(size, size,
                centerX - .4f * width, centerY));

        label = new TextRenderer(renderer, font);
        labelSize = .85f * height;
        float l = .4f * height;
        // The small square's side is 40% of the height, and it is centred 36% of the width right
        // of centre; for width 1 that puts it at centerX + 0.36.
        shadowBuffer = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(l, l,
                centerX + .36f * width, centerY));
    }

    /**
     * Draw order matters: body first, then icon and shadow, then the label last so text stays on
     * top.
     */
    public void draw(float[] vp) {
        renderer.drawBuffer(bodyBuffer, bodySprite, bodyTexture, vp);
        renderer.drawBuffer(iconBuffer, iconSprite, iconTexture, vp);
        renderer.drawBuffer(shadowBuffer, 13, 3, vp);
        label.draw(vp);
    }

    public void setValue(int v) {
        label.setText(String.valueOf(v), Palette.white, x, y,
                labelSize, true);
    }
}
