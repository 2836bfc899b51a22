/*
 * Runs the main menu. Each frame it draws either the home view (spinning backdrop, current-song
 * label, one toggle button) or the active submenu inside a panel viewport. It then draws the score
 * bar, three counter badges, a divider and a four-button bottom bar on top. Touches are tested
 * against the bar buttons first, then against the home toggle or the open submenu, which gets
 * panel-relative coordinates. pressedMenuItem and pressedToggle carry a press from onTouchDown to
 * onTouchUp. There a released bar button switches activeScreen or asks the listener to share, and
 * a released toggle asks it for scene 1.
 */
package app.menu;

import android.opengl.GLES20;
import android.opengl.Matrix;
import app.color.Palette;
import app.data.SongDatabase;
import app.game.widget.PressButton;
import app.render.GameRenderer;
import app.render2.SpriteRenderer;
import app.text.glyph.TextRenderer;
import app.gl.GlUtils;
import game.input.Callbacks;
import game.input.SceneLayer;
import game.input.SoundManager;
import game.scene.ProgressBar;
import game.scene.Spinner;
import java.nio.FloatBuffer;

public class MenuScreen implements SceneLayer {

    private final TextRenderer songLabel, homeLabel, musicLabel,
            shareLabel, settingsLabel;
    private final FloatBuffer dividerBuffer;
    private final float[] baseMatrix;
    private final CounterBadge[] badges;
    private final Spinner timer;
    private final Backdrop backdrop;
    private final SpriteRenderer renderer;
    private final SoundManager navigator;
    private final ProgressBar hud;

    // submenus opened from the bottom bar
    private final SceneLayer[] screens;
    // bottom bar buttons: Home, Music, Share, Settings
    private final PressButton[] menuButtons;
    private final int screenWidth, screenHeight;
    // buttons drawn on the home view
    private final PressButton[] toggleButtons;
    // submenu opened by the Music button
    public final ScrollableMenu musicList;
    // viewport offset and size for submenus
    private final int panelOffsetY, panelWidth, panelHeight;
    /**
     * activeScreen is -1 for the home view and otherwise an index into screens; the two pressed
     * fields hold a button index, or -1 once no press is pending.
     */
    private int activeScreen, pressedMenuItem, pressedToggle;

    private final Callbacks listener;
    private final SongDatabase storage;

    public MenuScreen(GameRenderer game) {
        renderer = game.matrices;
        baseMatrix = game.matrices.tempMatrix;
        screenWidth = game.matrices.pixelWidth;
        screenHeight = game.matrices.pixelHeight;
        panelWidth = game.matrices.panelWidth;
        panelHeight = game.matrices.panelHeight;
        panelOffsetY = game.matrices.panelOffsetY;
        navigator = game.audio;
        storage = game.resources;
        listener = game.sceneListener;
        hud = game.scoreBar;
        badges = game.badges;
        timer = new Spinner(game);
        backdrop = new Backdrop(game);
        songLabel = new TextRenderer(renderer, game.smallFont);

        toggleButtons = new PressButton[1];
        float wt = renderer.aspectRatio;
        float defY = -1f;
        // bh is the divider height, and ht centres the divider half that height above y = -1, so
        // its bottom edge sits at -1 and it covers -1 to bh - 1.
        float bh = .4f * wt;
        float ht = bh * .5f + defY;
        // The toggle is wt wide with a 322:96 width-to-height proportion and is centred at (0,
        // -0.2).
        toggleButtons[0] = new PressButton(renderer,
                new float[]{wt, wt * 96 / 322},
                new float[]{0, -.2f},
                new int[]{29, 29}, 3, 1.2f);
        toggleButtons[0].audio = navigator; toggleButtons[0].soundId = 0;
        dividerBuffer = GlUtils.createFloatBuffer(
                GlUtils.createOffsetRectangle(2.f * wt, bh, 0, ht));

        if (!game.activity.getPackageName().equals(
                game.resources.infoTable.get(0).get(1))) {
            // package name differs from the stored one: clear the song data
            game.resources.map.clear();
            game.resources.songs = null;
        }
        menuButtons = new PressButton[4];
        float w = .285f * renderer.aspectRatio;
        float h = .285f * renderer.aspectRatio;

        // Four evenly spaced x centres across the full width 2*aspectRatio for the bar buttons and their
        // labels.
        float[] padX = GlUtils.spaceEvenly(2.f * renderer.aspectRatio, w, 4);

        // Music and Share sit a tenth of the button height higher than Home and Settings.
        float[] padY = new float[]{ht + h * .1f, ht + h * .2f, ht + h * .2f, ht + h * .1f};

        for (int i = 0; i < menuButtons.length; i++) {
            menuButtons[i] = new PressButton(renderer, new float[]{w, h},
                    new float[]{padX[i], padY[i]}, new int[]{(i + 1), (i + 1)}, 3, 1.2f);
        }
        // Share is the one bar button given its own sound, because onTouchDown returns before
        // playNotes when Share is pressed.
        menuButtons[2].audio = navigator; menuButtons[2].soundId = 0;
        homeLabel = new TextRenderer(renderer, game.smallFont);
        float[] labelColor = Palette.slate;
        // The labels share the buttons' x centres and sit 0.36 bh below the divider centre, with
        // text height 0.25 bh.
        homeLabel.setText("Home", labelColor, padX[0], ht - .36f * bh, .25f * bh, true);
        musicLabel = new TextRenderer(renderer, game.smallFont);
        musicLabel.setText("Music", labelColor, padX[1], ht - .36f * bh, .25f * bh, true);
        shareLabel = new TextRenderer(renderer, game.smallFont);
        shareLabel.setText("Share", labelColor, padX[2], ht - .36f * bh, .25f * bh, true);
        settingsLabel = new TextRenderer(renderer, game.smallFont);
        settingsLabel.setText("Settings", labelColor, padX[3], ht - .36f * bh, .25f * bh, true);

        musicList = new ScrollableMenu(game);
        // Index 0 is the music list and index 1 the ScrollMenu; these indices match activeScreen
        // and the Music and Settings branches of onTouchUp.
        screens = new SceneLayer[]{musicList,
                new ScrollMenu(game)};
        activeScreen = -1;
    }

    @Override
    public void drawFrame(float deltaTime) {
        renderer.drawTile(1, 32, 4, baseMatrix);
        if (activeScreen < 0) {
            timer.update(deltaTime);
            // Spins at 15 degrees per second; the angle is wrapped only once it exceeds 360, so
            // it stays in 0..360.
            backdrop.angle += 15.f * deltaTime;
            if (backdrop.angle > 360) backdrop.angle = backdrop.angle % 360;
            // The rotation starts from a fresh copy of the base matrix every frame, so it does not
            // accumulate. The copy goes into a separate scratch matrix, which leaves baseMatrix
            // (the same array MenuScreen draws with) unchanged.
            System.arraycopy(backdrop.baseMatrix, 0, backdrop.rotatedMatrix, 0, 16);
            // Translating up 0.4 before rotating makes the backdrop spin about its own centre at
            // that height.
            Matrix.translateM(backdrop.rotatedMatrix, 0, 0, .4f, 0);
            Matrix.rotateM(backdrop.rotatedMatrix, 0, -backdrop.angle, 0, 0, 1);
            backdrop.renderer.drawBuffer(backdrop.vertexBuffer, 5, 3, backdrop.rotatedMatrix);
            songLabel.draw(baseMatrix);
            toggleButtons[0].draw(baseMatrix);
        } else {
            // The submenu is limited to the panel viewport, and the full-screen viewport is
            // restored before the overlays, which would otherwise land inside the panel.
            GLES20.glViewport(0, panelOffsetY, panelWidth, panelHeight);
            screens[activeScreen].drawFrame(deltaTime);
            GLES20.glViewport(0, 0, screenWidth, screenHeight);
        }
        // Overlays are drawn after the scene so they stay on top, and the divider goes before the
        // bar buttons and labels that sit on it.
        hud.draw();
        badges[0].draw(baseMatrix);
        badges[1].draw(baseMatrix);
        badges[2].draw(baseMatrix);

        renderer.drawBuffer(dividerBuffer, 14, 3, baseMatrix);
        menuButtons[0].draw(baseMatrix);
        menuButtons[1].draw(baseMatrix);
        menuButtons[2].draw(baseMatrix);
        menuButtons[3].draw(baseMatrix);
        homeLabel.draw(baseMatrix);
        musicLabel.draw(baseMatrix);
        shareLabel.draw(baseMatrix);
        settingsLabel.draw(baseMatrix);
    }

    @Override
    public void update() {
        hud.updateBar();
        // The counts are re-read from preferences on every update and default to 0 when a key is
        // absent.
        badges[0].setValue(storage.prefs.getInt("heartValue", 0));
        badges[1].setValue(storage.prefs.getInt("musicValue", 0));
        badges[2].setValue(storage.prefs.getInt("diamondValue", 0));

        float scale;
        String text = storage.prefs.getString("currentSong", null);
        // The currentSong preference must exist, since its length is read directly. Names over 16
        // characters shrink: 24 characters give .12 / (1 + 8 * .0125) = .12 / 1.1, about 0.109.
        if (text.length() > 16)
            scale = .12f / (1.f + (text.length() - 16) * .0125f);
        else scale = .12f;
        songLabel.setText(storage.prefs.getString("currentSong", null),
                Palette.white, 0, 0, scale, true);

        if (activeScreen < 0) {
            if (pressedToggle > -1) {
                toggleButtons[pressedToggle].pressState = 0;
                pressedToggle = -1;
            }
        } else {
            screens[activeScreen].update();
        }

        if (pressedMenuItem > -1) {
            menuButtons[pressedMenuItem].pressState = 0;
            pressedMenuItem = -1;
        }
    }

    @Override
    public void onResume() {
        if (activeScreen < 0) {
            if (pressedToggle > -1) {
                toggleButtons[pressedToggle].pressState = 0;
                pressedToggle = -1;
            }
        } else {
            screens[activeScreen].onResume();
        }

        if (pressedMenuItem > -1) {
            menuButtons[pressedMenuItem].pressState = 0;
            pressedMenuItem = -1;
        }
    }

    @Override
    public void onTouchDown(float x, float y) {
        // Maps pixels (y down) to units where the height spans -1..1, with y up and x centred. For
        // 1080x1920, pixel (540, 960) gives (0, 0) and the top-left pixel gives (-0.5625, 1).
        float touchX = (2 * x - screenWidth) / screenHeight;
        float touchY = -(2 * y - screenHeight) / screenHeight;
        // Bar buttons are tested before the home toggle or submenu, so a touch on the bar never
        // reaches those.
        if (menuButtons[0].press(touchX, touchY)) pressedMenuItem = 0;
        else if (menuButtons[1].press(touchX, touchY)) pressedMenuItem = 1;
        else if (menuButtons[2].press(touchX, touchY)) {
            pressedMenuItem = 2;
            return;
        } else if (menuButtons[3].press(touchX, touchY)) pressedMenuItem = 3;
        else if (activeScreen < 0) {
            if (toggleButtons[0].press(touchX, touchY))
                pressedToggle = 0;
            return;
        } else {
            // Panel coordinates centre x on panelWidth/2 and y on the panel centre's pixel row,
            // screenHeight - panelHeight/2 - panelOffsetY, and scale both so the panel height
            // spans -1..1. For example, with screen height 1920, panel height 1200 and offset 300,
            // the centre row is 1020, so pixel row 420 maps to y = 1, the panel top.
            touchX = (2 * (x - (float) panelWidth / 2
                    - 0)) / panelHeight;
            touchY = -(2 * (y
                    - ((float) screenHeight
                    - (float) panelHeight / 2 - panelOffsetY))) / panelHeight;
            screens[activeScreen].onTouchDown(touchX, touchY);
            return;
        }
        // This is reached only for Home, Music and Settings presses; every other path returns
        // first.
        navigator.playNotes(navigator.nextNote());
    }

    @Override
    public void onTouchUp(float x, float y) {
        float touchX, touchY;
        if (pressedMenuItem > -1) {
            // Actions happen only when release reports true; Music and Settings switch
            // activeScreen and call the submenu's update once as it opens.
            if (menuButtons[pressedMenuItem].release()) {
                if (pressedMenuItem == 0) activeScreen = -1;
                else if (pressedMenuItem == 1) {
                    activeScreen = 0;
                    screens[0].update();
                } else if (pressedMenuItem == 2) {
                    listener.share();
                } else if (pressedMenuItem == 3) {
                    activeScreen = 1;
                    screens[1].update();
                }
            }
            pressedMenuItem = -1;
        } else if (activeScreen < 0) {
            if (pressedToggle > -1) {
                if (toggleButtons[pressedToggle].release())
                    listener.selectScene(1);
                pressedToggle = -1;
            }
        } else {
            touchX = (2 * (x - (float) panelWidth / 2
                    - 0)) / panelHeight;
            touchY = -(2 * (y
                    - ((float) screenHeight
                    - (float) panelHeight / 2 - panelOffsetY))) / panelHeight;
            screens[activeScreen].onTouchUp(touchX, touchY);
        }
    }

    @Override
    public void onTouchMove(float x, float y, float dx, float dy) {
        float touchX, touchY;
        PressButton toMove;
        if (pressedMenuItem > -1) {
            toMove = menuButtons[pressedMenuItem];
        } else if (activeScreen < 0) {
            if (pressedToggle > -1) {
                toMove = toggleButtons[pressedToggle];
            } else return;
        } else {
            touchX = (2 * (x - (float) panelWidth / 2
                    - 0)) / panelHeight;
            touchY = -(2 * (y
                    - ((float) screenHeight
                    - (float) panelHeight / 2 - panelOffsetY))) / panelHeight;
            // The deltas get the same 2/panelHeight scale and y flip as the position, but no
            // offset.
            screens[activeScreen].onTouchMove(touchX, touchY,
                    2 * dx / panelHeight, -2 * dy / panelHeight);
            return;
        }
        // Bar and toggle drags use the full-screen mapping from onTouchDown.
        touchX = (2 * x - screenWidth) / screenHeight;
        touchY = -(2 * y - screenHeight) / screenHeight;
        toMove.move(touchX, touchY);
    }
}
