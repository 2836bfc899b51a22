package app.game.widget;

import app.gl.GlUtils;
import app.render2.SpriteRenderer;
import game.input.SoundManager;

import java.nio.FloatBuffer;

/**
 * Button with two quads and textures, normal at index 0 and pressed at index 1, picked by
 * pressState.
 */
public class PressButton
{
    // Public fields
    public int pressState;
    public int pendingId;
    public int[] textureIds;
    public int vertexCount;
    public boolean disabled;
    public SoundManager listener;
    public final SpriteRenderer renderer;
    public final float[] size;
    public final float[] position;
    public final FloatBuffer[] buffers;


    public PressButton(SpriteRenderer renderer, float[] rect, float[] pos, int[] texId, int count, float scale)
    {
        this.renderer = renderer;
        this.size = rect;
        this.position = pos;
        this.textureIds = texId;
        this.vertexCount = count;

        this.buffers = new FloatBuffer[] {
            GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(rect[0], rect[1], pos[0], pos[1])),
            GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(rect[0] * scale, rect[1] * scale, pos[0], pos[1])) };
        this.pendingId = -1;
    }


    public void draw(float[] mvp)
    {
        // pressState must be 0 or 1, because it indexes both buffers and textureIds.
        renderer.drawBuffer(buffers[pressState], textureIds[pressState], vertexCount, mvp);
    }


    public boolean press(float x, float y)
    {
        if (x > position[0] - size[0] / 2f && x < position[0] + size[0] / 2f
            && y > position[1] - size[1] / 2f && y < position[1] + size[1] / 2f)
        {
            // A disabled button swallows nothing; the touch returns false as if it missed.
            if (!disabled)
            {
                pressState = 1;
                // A negative pendingId means silent, and listener may then be null.
                if (pendingId > -1)
                    listener.playEffect(pendingId);
                return true;
            }
        }
        return false;
    }


    public void move(float x, float y)
    {
        if (pressState > 0)
        {
            // Leaving the bounds cancels the press, so a later release returns false and no action
            // fires.
            if (x < position[0] - size[0] / 2f || x > position[0] + size[0] / 2f
                || y < position[1] - size[1] / 2f || y > position[1] + size[1] / 2f)
            {
                pressState = 0;
            }
        }
    }


    public boolean release()
    {
        if (pressState > 0)
        {
            pressState = 0;
            return true;
        }
        return false;
    }


}
