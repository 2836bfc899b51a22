/*
 * Icon that keeps bouncing around its home point and can be held down by touch. update(delta)
 * draws the label, then steps states 0 to 5: sink and squash, push up, fly, land with a second
 * squash, recover, and rest before looping. State 6 instead draws a quad 1.5 times the size, fixed
 * at home. hitTest enters state 6, and touchOutside calls reset() to relaunch the hop when the
 * held pointer leaves. Squash follows scale[1] = scale[0] - 2 × (home - position), so sitting 0.1
 * below home cuts the height by 0.2.
 */
package app.game.widget;

import android.opengl.Matrix;

import app.gl.GlUtils;
import app.render2.SpriteRenderer;
import app.text.glyph.GlyphLayout;
import app.text.glyph.TextRenderer;
import game.input.SoundManager;

import java.nio.FloatBuffer;

public class BouncingSprite
{
    // Public fields
    public int textureId;
    public float radius;
    public final float[] position;
    public final float[] scale;
    /**
     * baseMatrix and mvpMatrix are the renderer's shared arrays; mvpMatrix is recopied from
     * baseMatrix on every animated frame.
     */
    public final float[] baseMatrix;
    public final float[] mvpMatrix;
    /**
     * homePosition is the caller's array kept by reference, so changing it moves the hit box,
     * label and bounce but not the prebuilt held quad.
     */
    public final float[] homePosition;
    public final SpriteRenderer renderer;
    public final SoundManager listener;
    public final TextRenderer label;
    public final FloatBuffer buffer;
    public int state;
    public int textureSlot;
    public float elapsed;
    public float acceleration;
    public float velocity;


    public BouncingSprite(SpriteRenderer renderer, float scale, float[] offset, SoundManager listener, GlyphLayout font)
    {
        this.renderer = renderer;
        this.baseMatrix = renderer.tempMatrix2;
        this.mvpMatrix = renderer.mvpMatrix;
        this.radius = scale;
        this.homePosition = offset;
        this.listener = listener;
        // Held-state quad, 1.5 times the size with the home offset built into its vertices, so it
        // is drawn with baseMatrix unchanged.
        this.buffer = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(
                scale * 1.5f, scale * 1.5f, offset[0], offset[1]));
        this.scale = new float[] { scale, scale };
        this.position = new float[] { offset[0], offset[1] };
        this.label = new TextRenderer(renderer, font);
    }


    /**
     * Starts a small hop from home: state 2 with upward velocity 0.1 against -0.11 acceleration,
     * with the squash undone.
     */
    public void reset()
    {
        velocity = 0.1f;
        acceleration = -0.11f;
        state = 2;

        scale[1] = scale[0];
        position[1] = homePosition[1];
    }


    public void update(float delta)
    {
        label.draw(baseMatrix);

        // States 0-5 animate the bounce, 6 means held down
        if (state < 6)
        {
            if (state < 2)
            {
                if (state < 1)
                {
                    position[1] -= velocity * delta;
                    // Sinking stops 0.15 of the size below home, where the squash gives scale[1] =
                    // 0.7 × scale[0]; state 1 then pushes back up with acceleration 0.2.
                    if (homePosition[1] - position[1] > scale[0] * 0.15f)
                    {
                        position[1] = homePosition[1] - scale[0] * 0.15f;
                        acceleration = 0.2f;
                        velocity = 0f;
                        state = 1;
                    }
                    scale[1] = scale[0] - 2f * (homePosition[1] - position[1]);
                }
                else
                {
                    velocity += acceleration * delta;
                    position[1] += velocity * delta + 0.5f * acceleration * delta * delta;
                    scale[1] = scale[0] - 2f * (homePosition[1] - position[1]);
                    // A height above full size means the sprite has risen past home; the 1.5 boost
                    // to velocity launches the flight.
                    if (scale[1] > scale[0])
                    {
                        scale[1] = scale[0];
                        velocity *= 1.5f;
                        // Negating it turns the acceleration around for the
                        // flight in state 2.
                        acceleration = -acceleration;
                        state = 2;
                    }
                }
            }
            else if (state < 4)
            {
                if (state < 3)
                {
                    velocity += acceleration * delta;
                    position[1] += velocity * delta + 0.5f * acceleration * delta * delta;
                    // Falling back past home starts the landing with -3 times the flight's
                    // acceleration, so -0.2 becomes +0.6 and brakes the fall while the sprite
                    // squashes.
                    if (position[1] < homePosition[1])
                    {
                        acceleration *= -3f;
                        state = 3;
                    }
                }
                else
                {
                    velocity += acceleration * delta;
                    // Once braking reverses the velocity, the landing ends without moving this
                    // frame, and state 4 rises from rest with acceleration 0.1.
                    if (velocity > 0f)
                    {
                        acceleration = 0.1f;
                        velocity = 0f;
                        state = 4;
                    }
                    else
                    {
                        position[1] += velocity * delta + 0.5f * acceleration * delta * delta;
                        scale[1] = scale[0] - 2f * (homePosition[1] - position[1]);
                    }
                }
            }
            else if (state < 5)
            {
                velocity += acceleration * delta;
                position[1] += velocity * delta + 0.5f * acceleration * delta * delta;
                scale[1] = scale[0] - 2f * (homePosition[1] - position[1]);
                // Full height again means the sprite is back above home; state 5 holds it there
                // and primes a 0.02 sinking velocity for state 0.
                if (scale[1] > scale[0])
                {
                    scale[1] = scale[0];
                    state = 5;
                    velocity = 0.02f;
                    elapsed = 0f;
                }
            }
            else
            {
                elapsed += delta;
                // The pause lasts until elapsed passes 1 in delta's units.
                if (elapsed > 1f)
                {
                    state = 0;
                }
            }
            System.arraycopy(baseMatrix, 0, mvpMatrix, 0, 16);
            Matrix.translateM(mvpMatrix, 0, position[0], position[1], 0f);
            Matrix.scaleM(mvpMatrix, 0, scale[0], scale[1], 1f);
            renderer.drawTile(0, textureId, textureSlot, mvpMatrix);
        }
        else
        {
            // Held down: draw the static enlarged quad
            renderer.drawBuffer(buffer, textureId, textureSlot, baseMatrix);
        }
    }


    public boolean hitTest(float x, float y)
    {
        // The hit box is a square of side radius centred on homePosition, not on the moving
        // position, so the bounce does not shift it.
        if (x > homePosition[0] - radius / 2f && x < homePosition[0] + radius / 2f
            && y > homePosition[1] - radius / 2f && y < homePosition[1] + radius / 2f)
        {
            // State 6 freezes the animation and switches update to the enlarged quad.
            state = 6;
            this.listener.playEffect(0);
            return true;
        }
        return false;
    }


    public void touchOutside(float x, float y)
    {
        // Only a held sprite reacts; leaving the square relaunches the bounce through reset().
        if (state > 5)
        {
            if (x < homePosition[0] - radius / 2f || x > homePosition[0] + radius / 2f
                || y < homePosition[1] - radius / 2f || y > homePosition[1] + radius / 2f)
            {
                reset();
            }
        }
    }


    public void drawLabel(String text, float[] color, float height, float dx, float dy, boolean alignForward)
    {
        // Text is placed relative to homePosition.
        label.setText(text, color, homePosition[0] + dx, homePosition[1] + dy, height, alignForward);
    }


}
