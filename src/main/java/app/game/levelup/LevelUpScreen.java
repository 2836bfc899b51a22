/*
 * Overlay that slides a level-up panel up from below the screen, then waits for its single close
 * button. update() prepares each showing: it fills the level and three track labels from prefs and
 * the resource list, rewinds the slide, clears any held button and restarts the particles.
 * drawFrame() advances the slide with a sine ease, draws the panel and its labels under one
 * translated matrix, and steps the falling particles. Touches count only after the slide ends, and
 * a press released while still on the button calls clearOverlay and hideBanner.
 */
package app.game.levelup;

import android.opengl.Matrix;

import app.color.Palette;
import app.game.widget.PressButton;
import app.gl.GlUtils;
import app.math.ScreenMath;
import app.render.GameRenderer;
import app.render2.SpriteRenderer;
import app.text.glyph.GlyphLayout;
import app.text.glyph.TextRenderer;
import game.input.SceneLayer;
import game.scene.ParticleSystem;

import java.nio.FloatBuffer;
import java.util.List;

public class LevelUpScreen implements SceneLayer
{
    // Public fields
    public final GameRenderer context;
    public final float[] bounds;
    public float offsetY;
    public final int screenWidth;
    public final int screenHeight;
    public final SpriteRenderer renderer;
    public final ParticleSystem particles;
    public final float[] size;
    public final FloatBuffer vertexBuffer;
    public final float[] projectionMatrix;
    public final float[] viewMatrix;
    public final int buttonCount;
    public final PressButton[] buttons;
    public final TextRenderer levelLabel;
    public final TextRenderer unlockLabel;
    public final TextRenderer titleLabel;
    public final TextRenderer[] trackLabels;
    /**
     * 0 while the panel slides in, 1 once it rests; onTouchDown checks for 1 or more.
     */
    public int animationState;
    public float angle;
    /**
     * Index of the held button, or -1 for none; Java starts it at 0, so update or onResume must
     * run before touches to set it to -1.
     */
    public int selectedIndex;


    public LevelUpScreen(GameRenderer context)
    {
        this.context = context;
        GlyphLayout smallFont = context.smallFont;
        GlyphLayout tinyFont = context.tinyFont;
        SpriteRenderer renderer = context.matrices;
        this.renderer = renderer;
        this.screenWidth = renderer.pixelWidth;
        this.screenHeight = renderer.pixelHeight;
        // viewMatrix and projectionMatrix are the renderer's own scratch arrays, so other drawing
        // can overwrite them; drawFrame rebuilds projectionMatrix from viewMatrix each frame.
        this.viewMatrix = renderer.tempMatrix;
        this.projectionMatrix = renderer.tempMatrix2;
        // Panel width and height in GL units; the height is the width times 310/316, so with aspectRatio
        // 1 that is 1.9 by about 1.864.
        this.size = new float[] { renderer.aspectRatio * 1.9f, 1.9f * renderer.aspectRatio * 310f/ 316f };
        // The panel is centred on its offset, so starting at -1 minus half its height puts its top
        // edge at -1, fully below a -1..1 view; with aspectRatio 1 the start is about -1.932, and
        // 0 centres it.
        this.bounds = new float[] { -1f - size[1] * 0.5f, 0f };
        this.vertexBuffer = GlUtils.createFloatBuffer(GlUtils.createRectangle(size[0], size[1]));
        this.particles = context.particles;

        this.buttonCount = 1;
        this.buttons = new PressButton[buttonCount];
        // The button is a square with side 0.14 of the panel height, in the panel's top-right
        // corner and inset by 0.6 of its side; with aspectRatio 1 the side is about 0.261 and the
        // centre about (0.793, 0.775).
        float[] rect0 = new float[] { size[1] * 0.14f, size[1] * 0.14f };
        float[] rect1 = new float[] { (size[0] * 0.5f - rect0[1] * 0.6f), (size[1] * 0.5f - rect0[1] * 0.6f) };
        // The same image id serves the released and pressed states, so the pressed state differs
        // only by the 1.2 scale passed below.
        int[] texture = new int[] { 21, 21 };
        buttons[0] = new PressButton(renderer, rect0, rect1, texture, 3, 1.2f);
        buttons[0].audio = context.audio;
        buttons[0].soundId = 0;

        this.levelLabel = new TextRenderer(renderer, tinyFont);
        this.titleLabel = new TextRenderer(renderer, smallFont);
        titleLabel.setText("Level Up !", Palette.white, 0f, size[1] * 0.125f, size[1] * 0.1f, true);
        this.unlockLabel = new TextRenderer(renderer, smallFont);
        unlockLabel.setText("New Music Unlocked", Palette.steel, 0f, size[1] * 0f, size[1] * 0.06f, true);
        this.trackLabels = new TextRenderer[] { new TextRenderer(renderer, smallFont),
                new TextRenderer(renderer, smallFont), new TextRenderer(renderer, smallFont) };
    }


    @Override
    public void drawFrame(float delta)
    {
        // State 0 runs the slide-in; once angle reaches 90 degrees, state 1 holds the panel still
        // and enables touch in onTouchDown.
        if (animationState < 1)
        {
            // At 320 degrees per second the slide reaches 90 in about 0.28 seconds.
            angle += delta * 320f;
            if (angle > 90f)
            {
                angle = 90f;
                animationState = 1;
            }
            // The sine of 0..90 degrees runs 0..1, rising fast and settling slowly, so the panel
            // decelerates into bounds[1]; the clamp above makes the last frame land exactly on 0.
            offsetY = bounds[0] + (bounds[1] - bounds[0]) * (float) Math.sin(angle * Math.PI / 180f);
            // angle / 90 passes the slide progress, from 0 to 1.
            renderer.drawSprite(1, 31, 3, angle / 90f, this.viewMatrix);
        }
        else
        {
            renderer.drawTile(1, 31, 3, this.viewMatrix);
        }

        System.arraycopy(this.viewMatrix, 0, this.projectionMatrix, 0, 16);
        // Button, labels and tracks are all drawn through this one translated matrix, so they ride
        // along with offsetY.
        Matrix.translateM(projectionMatrix, 0, 0f, offsetY, -8f);
        renderer.drawBuffer(vertexBuffer, 74, 5, this.projectionMatrix);

        this.buttons[0].draw(this.projectionMatrix);
        this.titleLabel.draw(this.projectionMatrix);
        this.unlockLabel.draw(this.projectionMatrix);
        this.levelLabel.draw(this.projectionMatrix);

        this.trackLabels[0].draw(this.projectionMatrix);
        this.trackLabels[1].draw(this.projectionMatrix);
        this.trackLabels[2].draw(this.projectionMatrix);

        ParticleSystem particles = this.particles;
        // The particles only update while running is true on entry. It is cleared here and set
        // again by any particle still visible, so the loop stops once all particles have fallen
        // away.
        if (particles.running)
        {
            particles.running = false;
            // gd is the time step sped up by 1.5; the y update adds half of a -0.5 acceleration
            // times gd squared.
            float gd = 1.5f * delta;
            for (int i = 0; i < particles.active.length; i++)
            {
                if (!particles.active[i])
                    continue;
                particles.velocities[2 * i + 1] += -0.5f * gd;
                particles.positions[2 * i] += particles.velocities[2 * i] * gd;
                particles.positions[2 * i + 1] += particles.velocities[2 * i + 1] * gd + -0.25f * gd * gd;
                particles.rotations[i] += 30f * gd;
                // A particle stays while its top edge, centre plus half its size, is above -1.
                if (particles.positions[2 * i + 1] + particles.sizes[i] * 0.5f > -1f)
                {
                    particles.running = true;
                    float particleSize = particles.sizes[i];
                    System.arraycopy(particles.baseMatrix, 0, particles.matrix, 0, 16);
                    Matrix.translateM(particles.matrix, 0, particles.positions[2 * i], particles.positions[2 * i + 1], 0f);
                    Matrix.scaleM(particles.matrix, 0, particleSize, particleSize, 1f);
                    Matrix.rotateM(particles.matrix, 0, particles.rotations[i], 0f, 0f, 1f);
                    particles.renderer.drawTile(0, particles.frameIndex[i], 5, particles.matrix);
                    // Reverses the horizontal velocity when the particle crosses either side limit
                    // of plus or minus halfWidth.
                    if (particles.positions[2 * i] + particles.sizes[i] * 0.5f < -particles.halfWidth
                            || particles.positions[2 * i] - particles.sizes[i] * 0.5f > particles.halfWidth)
                    {
                        particles.velocities[2 * i] *= -1f;
                    }
                }
                else
                {
                    // A fallen particle stays inactive until the next update() reactivates every
                    // particle.
                    particles.active[i] = false;
                    particles.resetParticle(i);
                }
            }
        }

    }


    @Override
    public void update()
    {
        int level = this.context.resources.prefs.getInt("level", 0);
        levelLabel.setText(String.valueOf(level), Palette.orange, 0f, size[1] * 0.34f, size[1] * 0.11f, true);

        List<List<String>> tracks = this.context.resources.list;
        // Three consecutive tracks are shown from index 5 × (level - 1) - 3: level 2 gives 2..4,
        // level 3 gives 7..9. The level must be at least 2, the list must reach index 5 × level -
        // 6, and each entry needs at least two strings, joined as "first. second".
        int mid = 5 * (level - 1) - 3;
        String title;
        for (int i = 0; i < 3; i++)
        {
            title = tracks.get(i + mid).get(0) + ". " + tracks.get(i + mid).get(1);
            // Titles are left-aligned 0.4 panel widths left of centre, stacked 0.12 panel heights
            // apart below the centre line.
            trackLabels[i].setText(title, Palette.slate, size[0] * -0.4f, size[1] * -(0.12f * (1f + i)), size[1] * 0.08f, false);
        }

        // Rewinds the slide so each showing starts hidden at bounds[0].
        this.angle = 0f;
        this.offsetY = bounds[0];
        // Releases a button left held from an earlier showing before selectedIndex is cleared.
        if (this.selectedIndex > -1)
        {
            if (this.selectedIndex < buttonCount)
                buttons[this.selectedIndex].pressState = 0;
            selectedIndex = -1;
        }

        this.context.sceneListener.showBanner();
        this.context.audio.playEffect(6);

        // Initialize particle system
        ParticleSystem particles = this.particles;
        // All 60 particles start active, and running=true lets the first frame run the update loop.
        for (int i = 0; i < particles.active.length; i++)
        {
            particles.active[i] = true;
        }
        particles.running = true;

        // Set last, so the next drawFrame runs the slide from angle 0.
        animationState = 0;
    }


    @Override
    public void onResume()
    {
        // Drops a press interrupted by a pause, so the button is not left drawn pressed.
        if (this.selectedIndex > -1)
        {
            if (this.selectedIndex < buttonCount)
                buttons[this.selectedIndex].pressState = 0;
            selectedIndex = -1;
        }
    }


    @Override
    public void onTouchDown(float x, float y)
    {
        // Hit testing ignores offsetY, which holds only because touches count after the slide,
        // when offsetY equals bounds[1], which is 0.
        if (this.animationState > 0)
        {
            // Both axes are divided by screenHeight, so x and y share one scale before testing
            // against the button's panel coordinates.
            float rx = ScreenMath.toCentered(screenWidth, 2f, x, 2f) / screenHeight;
            float ry = ScreenMath.toCentered(screenHeight, 2f, y, -2f) / screenHeight;
            if (buttons[0].press(rx, ry))
                this.selectedIndex = 0;
        }
    }


    @Override
    public void onTouchUp(float x, float y)
    {
        if (this.selectedIndex > -1)
        {
            // release() reports true only if the pointer never left the button, since onTouchMove
            // cancels the press when it does.
            if (buttons[this.selectedIndex].release())
            {
                this.context.sceneListener.clearOverlay();
                this.context.sceneListener.hideBanner();
            }
            // Cleared whether or not the release counted, so the next press starts fresh.
            selectedIndex = -1;
        }
    }


    @Override
    public void onTouchMove(float x, float y, float dx, float dy)
    {
        if (selectedIndex > -1)
        {
            float rx = ScreenMath.toCentered(screenWidth, 2f, x, 2f) / screenHeight;
            float ry = ScreenMath.toCentered(screenHeight, 2f, y, -2f) / screenHeight;
            // PressButton.move drops the pressed state as soon as the pointer leaves the button.
            buttons[selectedIndex].move(rx, ry);
        }
    }


}
