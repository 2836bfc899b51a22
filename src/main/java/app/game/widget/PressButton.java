/*
 * Image button centred at pos that shows a second, larger quad while pressed. press() starts a
 * press inside its box unless disabled, move() cancels it when the pointer leaves the box, and
 * release() reports a completed click only if the press lasted. Callers use the three in that
 * order and pass pressState's quad and image to draw().
 */
package app.game.widget;

import app.gl.GlUtils;
import app.render2.SpriteRenderer;
import game.input.SoundManager;

import java.nio.FloatBuffer;

public class PressButton
{
    // Public fields
    public int pressState;
    public int soundId;
    public int[] imageIds;
    public int textureSlot;
    public boolean disabled;
    public SoundManager audio;
    public final SpriteRenderer renderer;
    public final float[] size;
    public final float[] position;
    public final FloatBuffer[] buffers;


    public PressButton(SpriteRenderer renderer, float[] rect, float[] pos, int[] imageIds, int textureSlot, float scale)
    {
        this.renderer = renderer;
        this.size = rect;
        this.position = pos;
        this.imageIds = imageIds;
        this.textureSlot = textureSlot;

        // Index 0 is the released quad and index 1 the pressed quad scaled by scale, both with pos
        // built into their vertices, so draw uses the given matrix unchanged; with scale 1.2 the
        // pressed quad is 20% larger each way.
        this.buffers = new FloatBuffer[] {
            GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(rect[0], rect[1], pos[0], pos[1])),
            GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(rect[0] * scale, rect[1] * scale, pos[0], pos[1])) };
        // Starts silent; LevelUpScreen later sets both soundId and audio.
        this.soundId = -1;
    }


    public void draw(float[] mvp)
    {
        // pressState must be 0 or 1, because it indexes both buffers and imageIds.
        renderer.drawBuffer(buffers[pressState], imageIds[pressState], textureSlot, mvp);
    }


    public boolean press(float x, float y)
    {
        // The hit box uses the unscaled size, so the pressed quad's extra area does not count.
        if (x > position[0] - size[0] / 2f && x < position[0] + size[0] / 2f
            && y > position[1] - size[1] / 2f && y < position[1] + size[1] / 2f)
        {
            if (!disabled)
            {
                pressState = 1;
                // A negative soundId means silent, and audio may then be null.
                if (soundId > -1)
                    audio.playEffect(soundId);
                return true;
            }
        }
        return false;
    }


    public void move(float x, float y)
    {
        // Only an active press can be cancelled, and leaving the box draws the button released
        // again.
        if (pressState > 0)
        {
            if (x < position[0] - size[0] / 2f || x > position[0] + size[0] / 2f
                || y < position[1] - size[1] / 2f || y > position[1] + size[1] / 2f)
            {
                pressState = 0;
            }
        }
    }


    public boolean release()
    {
        // A press cancelled by move() returns false here, so no click fires.
        if (pressState > 0)
        {
            pressState = 0;
            return true;
        }
        return false;
    }


}
