/*
 * Drives the OpenGL surface. onSurfaceCreated sets blending, the two camera matrices, the shader
 * programs, the textures and a fixed frame step. onSurfaceChanged fits the projections and quad
 * buffers to the screen, then builds the particles, controls, score bar, badges, scenes and
 * overlays. onDrawFrame clears the buffers and draws the current scene, then any active overlay on
 * top. Scenes and GameSurfaceView share state through the public fields: sceneIndex picks the
 * scene, activeOverlay picks the overlay or is -1 for none, and elapsed decides whether a scene
 * change is deferred. The GL calls come in the order created, changed, draw, so scenes and
 * overlays exist only after the first onSurfaceChanged, and sceneListener's callbacks rely on
 * that.
 */
package app.render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.WindowManager;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.color.Palette;
import app.data.SongDatabase;
import game.scene.ParticleSystem;
import game.scene.ProgressBar;
import app.text.glyph.GlyphLayout;
import app.text.glyph.SmallFontLayout;
import app.text.glyph.StandardFontLayout;
import app.text.glyph.TinyFontLayout;
import app.render2.ShaderPrograms;
import app.render2.SpriteRenderer;
import app.menu.CounterBadge;
import app.menu.MenuScreen;
import app.game.levelup.LevelScreen;
import app.game.levelup.LevelUpScreen;
import app.game.levelup.MainMenuScreen;
import game.input.Callbacks;
import game.input.SceneLayer;
import game.input.SoundManager;
import app.songselect.SongSelectScene;
import app.game.stage.StageScreen;
import app.game.widget.ImageButton;
import app.game.widget.LogoButton;
import app.game.widget.OutlineShape;
import app.gl.GlUtils;
import obrovex.gameone.pianotiles.MainActivity;

/**
 * Обработчик создания и рисования холста OpenGL, включая
 * матрицы и сцены.
 *
 * @see MainActivity
 * @see GameSurfaceView
 */
public class GameRenderer implements GLSurfaceView.Renderer {
    public final MainActivity activity;
    public final Random random;
    public final SongDatabase resources;
    public final SoundManager audio;
    /**
     * scenes holds the menu (0), the stage (1) and song selection (2); overlays holds the level,
     * level-up and main-menu screens (0 to 2). Both are built in onSurfaceChanged and are null
     * before it.
     */
    public SceneLayer[] scenes, overlays;
    public MenuScreen menuScreen;
    public LevelScreen levelScreen;
    public LevelUpScreen levelUpScreen;
    public MainMenuScreen mainMenuScreen;
    /**
     * sceneIndex is the scene that is drawn and gets touches. pendingScene holds the target of a
     * deferred change until GameSurfaceView.restartScene applies it. activeOverlay is -1 for none,
     * otherwise an index into overlays.
     */
    public int sceneIndex, pendingScene, activeOverlay;
    public ProgressBar scoreBar;
    public CounterBadge[] badges;
    public ImageButton[] controls;
    /**
     * Frame time
     */
    public float frameTime;
    /**
     * Adds frameTime on each drawn frame, but only while below 30. After setup it is 120, so it
     * stays there until ResetSpeedTask sets it to 0. selectScene compares it with 10.
     */
    public float elapsed;
    public ParticleSystem particles;
    /**
     * Both start at 0, so the first nonzero surface size always takes the rebuild branch in
     * onSurfaceChanged.
     */
    public float screenWidth, screenHeight;
    public final SpriteRenderer matrices;
    public final GlyphLayout standardFont;
    public final GlyphLayout smallFont;
    public final GlyphLayout tinyFont;
    public final Callbacks sceneListener;

    /**
     * sceneListener's methods index scenes and overlays, which only onSurfaceChanged creates, so
     * they must not be invoked before the first surface change.
     */
    public GameRenderer(MainActivity activity, SongDatabase resources) {
        this.activity = activity;
        this.resources = resources;
        // класс для матричных расчётов
        matrices = new SpriteRenderer(activity);
        audio = new SoundManager(this);
        random = new Random();
        standardFont = new StandardFontLayout(1);
        smallFont = new SmallFontLayout(6);
        tinyFont = new TinyFontLayout(4);
        sceneListener = new GameListener() {
            @Override
            public void clearOverlay() {
                activeOverlay = -1;
            }

            @Override
            public void selectScene(int index) {
                // Only index 1 is ever deferred, and only while elapsed exceeds 10. Right after
                // setup elapsed is 120, so choosing 1 stores pendingScene and sends action 102
                // instead of switching. Once ResetSpeedTask has zeroed elapsed and less than 10
                // has built up, the switch happens at once.
                if (index > 0 && index < 2 && elapsed > 10f) {
                    pendingScene = index;
                    activity.handleAction(102);
                } else {
                    // An immediate switch calls update() on the new scene each time it becomes
                    // current.
                    sceneIndex = index;
                    scenes[index].update();
                }
            }

            @Override
            public void share() {
                activity.handleAction(1);
            }

            @Override
            public void showBanner() {
                activity.handleAction(101);
            }

            @Override
            public void hideBanner() {
                activity.handleAction(100);
            }

            @Override
            public void openPromotedApp(int index) {
                // Promoted app 0 maps to action 3 and app 2 to action 5.
                activity.handleAction(index + 3);
            }
        };
    }

    /**
     * Обновление размеров экрана и матриц.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // A new size rebuilds all layout-dependent state. An unchanged size, for example after the
        // surface is recreated, only resumes the current scene and overlay.
        if (screenWidth != width || screenHeight != height) {
            screenWidth = width;
            screenHeight = height;
            matrices.pixelWidth = width;
            matrices.pixelHeight = height;
            // переопределение вьюпоранта
            GLES20.glViewport(0, 0, width, height);
            // For a 1080x1920 surface the ratio is 0.5625, so the orthographic view spans x from
            // -0.5625 to 0.5625 and y from -1 to 1.
            final float ratio = (float) width / height;
            // соотношение сторон
            matrices.aspectRatio = ratio;
            final float left = -ratio;
            // настройка матрицы проекции
            Matrix.orthoM(matrices.projectionMatrix, 0, left, ratio, -1f, 1f, 1f, 1000f);
            // расчёт сдвигаемой матрицы вида
            Matrix.setIdentityM(matrices.mvpMatrix, 0);
            // mvpMatrix was just set to identity, so translationMatrix becomes viewMatrix (set in
            // onSurfaceCreated), and tempMatrix is the projection times that view.
            Matrix.multiplyMM(matrices.translationMatrix, 0, matrices.viewMatrix, 0, matrices.mvpMatrix, 0);
            Matrix.multiplyMM(matrices.tempMatrix, 0, matrices.projectionMatrix, 0, matrices.translationMatrix, 0);
            // Same bounds as the orthographic projection, but in perspective, with near plane 1
            // and far plane 1000.
            Matrix.frustumM(matrices.perspectiveMatrix, 0, left, ratio, -1f, 1f, 1f, 1000f);
            matrices.panelWidth = width;
            // Integer division truncates. For height 1920, panelHeight is 1344 and panelOffsetY is
            // 230 (230.4 cut down).
            matrices.panelHeight = 70 * height / 100;
            matrices.panelOffsetY = 12 * height / 100;
            // расчёт фоновой матрицы
            final float factor = width / (float) matrices.panelHeight;
            matrices.panelAspectRatio = factor;
            Matrix.orthoM(matrices.backgroundMatrix, 0, -factor, factor, -1f, 1f, 1f, 1000f);
            // The view product is recomputed here so that spriteMatrix becomes backgroundMatrix
            // times viewMatrix, just as tempMatrix became projection times view above.
            Matrix.setIdentityM(matrices.mvpMatrix, 0);
            Matrix.multiplyMM(matrices.translationMatrix, 0, matrices.viewMatrix, 0, matrices.mvpMatrix, 0);
            Matrix.multiplyMM(matrices.spriteMatrix, 0, matrices.backgroundMatrix, 0, matrices.translationMatrix, 0);
            // буферы для расчёта позиций
            matrices.positionBuffers[0] = GlUtils.createFloatBuffer(GlUtils.createRectangle(1f, 1f));
            matrices.positionBuffers[1] = GlUtils.createFloatBuffer(GlUtils.createRectangle(ratio * 2, 2f));
            matrices.positionBuffers[2] = GlUtils.createFloatBuffer(GlUtils.createRectangle(factor * 2f, 2f));
            // Recreated on every size change, replacing the particle system built for the previous
            // size.
            particles = new ParticleSystem(this, 60, new float[]{.5f, .5f}, new float[]{0f, 0f}, new float[]{30f, 150f});

            float[] buttonSize = {0.3586207f, 0.2f};
            // The first two entries of the result are used as the x positions of the two buttons
            // across the full view width.
            final float[] controlOffsets = GlUtils.spaceEvenly(ratio * 2f, buttonSize[0], 2);
            // The y value is -0.4 + 0.2 * 0.5 = -0.3, and the second button reuses it so both sit
            // in one row.
            float[] firstPosition = {controlOffsets[0], -0.4f + buttonSize[1] * .5f};
            controls = new ImageButton[]{
                    new LogoButton(matrices, buttonSize, firstPosition, 1.2f),
                    new OutlineShape(matrices, buttonSize, new float[]{controlOffsets[1], firstPosition[1]}, 1.2f)
            };
            // Both buttons report to the sound manager, with selectedId 0.
            controls[0].listener = audio;
            controls[0].selectedId = 0;
            controls[1].listener = audio;
            controls[1].selectedId = 0;

            float barTopY = .97f;
            float badgeWidth = ratio * .42f;
            float viewWidth = ratio * 2f;
            // For a ratio of 0.5625, badgeWidth is 0.23625 and badgeHeight is 0.0709, so badgeCenterY
            // is 0.97 - 0.0354 ≈ 0.9346.
            float badgeHeight = 60f * badgeWidth / 200f;
            float badgeCenterY = barTopY - badgeHeight * .5f;
            // There are four slots: the first is for scoreBar and the other three for badges, hence
            // badgeCenterXs[i + 1].
            final float[] badgeCenterXs = GlUtils.spaceEvenly(viewWidth, badgeWidth, 4);
            // scoreBar takes the first of the four slots, with the same size and center y as the
            // badges, so all four form one row.
            scoreBar = new ProgressBar(this, badgeWidth, badgeHeight, badgeCenterXs[0], badgeCenterY);
            badges = new CounterBadge[3];
            for (int i = 0; i < badges.length; i++) {
                badges[i] = new CounterBadge(matrices, badgeWidth, badgeHeight, badgeCenterXs[i + 1], badgeCenterY, smallFont);
                // Body and icons use sprites from texture slot 3, the same texture onLevelPayment
                // uses for its icons.
                badges[i].bodySprite = 7;
                badges[i].bodyTexture = 3;
                // Each badge gets its own icon: 9, 10 and 11.
                badges[i].iconSprite = i + 9;
                badges[i].iconTexture = 3;
            }
            scenes = new SceneLayer[]{
                    menuScreen = new MenuScreen(this),
                    new StageScreen(this),
                    new SongSelectScene(this)
            };
            // sceneIndex keeps its value across rebuilds (0 on the first), so the scene that was
            // current is updated on the newly built objects.
            scenes[sceneIndex].update();

            levelScreen = new LevelScreen(this);
            levelUpScreen = new LevelUpScreen(this);
            mainMenuScreen = new MainMenuScreen(this);
            overlays = new SceneLayer[]{
                    levelScreen,
                    levelUpScreen,
                    mainMenuScreen
            };
            // A rebuild closes any overlay and sets elapsed to 120, above the 10 at which
            // selectScene starts deferring scene 1.
            activeOverlay = -1;
            elapsed = 120f;
        } else {
            // Reached only with an unchanged, earlier-seen size, so scenes already exist. The
            // overlay is resumed only when one is open.
            scenes[sceneIndex].onResume();
            if (activeOverlay > -1)
                overlays[activeOverlay].onResume();
        }
    }

    /**
     * Настройка поверхности OpenGL: смешивание, шейдеры и текстуры.
     *
     * @param gl10 интерфейс GL
     * @param egl  конфигурация поверхности OpenGL ES
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig egl) {
        // формула наложения итога по альфаканалам цветов
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // проверка обратных граней
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // определение прозрачности объекта на сцене OpenGL
        GLES20.glEnable(GLES20.GL_BLEND);
        // The camera sits at z=5 looking toward z=-5 with y up. The raised view is the same but
        // lifted to y=2.5, aimed at the same point.
        Matrix.setLookAtM(matrices.viewMatrix, 0, 0f, 0f, 5f, 0f, 0f, -5f, 0f, 1f, 0f);
        Matrix.setLookAtM(matrices.raisedViewMatrix, 0, 0f, 2.5f, 5f, 0f, 0f, -5f, 0f, 1f, 0f);
        // шейдерные программы
        ShaderPrograms shaders = matrices.shaderPrograms;
        // Each program pairs the vertex and fragment shaders of the same index. The attribute
        // names listed differ per program, so vertex data drawn with program N must supply those
        // attributes; program 5, for example, needs position, normal and texture coordinate.
        int vertexShader = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, shaders.vertexShaders[0]);
        int fragmentShader = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, shaders.fragmentShaders[0]);
        shaders.programIds[0] = GlUtils.linkProgram(vertexShader, fragmentShader, new String[]{"a_Position", "a_Color"});
        vertexShader = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, shaders.vertexShaders[1]);
        fragmentShader = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, shaders.fragmentShaders[1]);
        shaders.programIds[1] = GlUtils.linkProgram(vertexShader, fragmentShader, new String[]{"a_Position", "a_TexCoordinate"});
        vertexShader = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, shaders.vertexShaders[2]);
        fragmentShader = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, shaders.fragmentShaders[2]);
        shaders.programIds[2] = GlUtils.linkProgram(vertexShader, fragmentShader, new String[]{"a_Position", "a_Color", "a_TexCoordinate"});
        vertexShader = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, shaders.vertexShaders[3]);
        fragmentShader = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, shaders.fragmentShaders[3]);
        shaders.programIds[3] = GlUtils.linkProgram(vertexShader, fragmentShader, new String[]{"a_Position", "a_Color", "a_LightIntensity"});
        vertexShader = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, shaders.vertexShaders[4]);
        fragmentShader = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, shaders.fragmentShaders[4]);
        shaders.programIds[4] = GlUtils.linkProgram(vertexShader, fragmentShader, new String[]{"a_Position", "a_TexCoordinate", "a_LightIntensity"});
        vertexShader = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, shaders.vertexShaders[5]);
        fragmentShader = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, shaders.fragmentShaders[5]);
        shaders.programIds[5] = GlUtils.linkProgram(vertexShader, fragmentShader, new String[]{"a_Position", "a_Normal", "a_TexCoordinate"});
        vertexShader = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, shaders.vertexShaders[6]);
        fragmentShader = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, shaders.fragmentShaders[6]);
        shaders.programIds[6] = GlUtils.linkProgram(vertexShader, fragmentShader, new String[]{"a_Position"});
        // загрузка текстур
        shaders.textureIds[1] = GlUtils.loadTexture(shaders.context, "image/antipasto.png", GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        shaders.textureIds[3] = GlUtils.loadTexture(shaders.context, "image/game0.png", GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        shaders.textureIds[4] = GlUtils.loadTexture(shaders.context, "image/game1.png", GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        shaders.textureIds[5] = GlUtils.loadTexture(shaders.context, "image/game2.png", GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        shaders.textureIds[6] = GlUtils.loadTexture(shaders.context, "image/futura.png", GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        shaders.textureIds[7] = GlUtils.loadTexture(shaders.context, "image/light.png", GLES20.GL_LINEAR_MIPMAP_LINEAR, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        // накопление квадратов элементов programs плюс единица на каждый
        for (int i = 0; i < matrices.programs.length; i++) {
            // Adds to the current value rather than resetting it. With programs {1, 2} this adds
            // (1+1) + (4+1) = 7.
            matrices.currentProgram += matrices.programs[i] * matrices.programs[i] + 1;
        }
        // подсчёт текстур
        matrices.currentTexture = matrices.textures.length;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        // One display refresh period in seconds, for example about 0.0167 at 60 Hz. onDrawFrame
        // advances by this fixed step each frame instead of measuring real time.
        frameTime = 1.0f / wm.getDefaultDisplay().getRefreshRate();
    }

    /**
     * Рисование кадра текущей сцены и активного оверлея.
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Growth stops at 30. From the 120 set after setup it never grows; from 0 it rises until
        // it passes 30.
        if (elapsed < 30f) {
            elapsed += frameTime;
        }
        // The scene is drawn first and the overlay after it, so the overlay appears on top.
        scenes[sceneIndex].drawFrame(frameTime);
        if (activeOverlay > -1) {
            overlays[activeOverlay].drawFrame(frameTime);
        }
    }

    /**
     * The scene callbacks, with the renderer they act on.
     */
    public abstract class GameListener implements Callbacks {
        /**
         * A named reference to the enclosing renderer for callback implementations.
         */
        public final GameRenderer owner = GameRenderer.this;

        /**
         * Shows the payment overlay for the currency the player lacks: spriteId is the price
         * column plus 9, and 5 less is that currency's icon (9 hearts, 10 music notes, 11 diamonds).
         */
        public void onLevelPayment(int spriteId, int balance, int price) {
            LevelScreen panel = levelScreen;
            // The same icon is put on the panel and on its counter, both from texture 3.
            panel.iconSprite = spriteId - 5;
            panel.iconTexture = 3;
            float iconSize = .2f * panel.size[1];
            // A square whose side is 0.2 * size[1], raised by 0.17 * size[1].
            panel.iconBuffer = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(iconSize, iconSize, 0f, .17f * panel.size[1]));
            panel.levelCounter.iconSprite = spriteId - 5;
            panel.levelCounter.iconTexture = 3;
            // Shows the shortfall: a price of 50 with a balance of 30 displays 20.
            panel.levelCounter.setValue(price - balance);
            panel.hintText.setText("Not enough", Palette.white, 0f, -.25f * panel.size[1], .08f * panel.size[1], true);
            // With overlay 0 set, onDrawFrame draws the level screen on top and GameSurfaceView
            // sends touches to it until clearOverlay sets -1.
            activeOverlay = 0;
            overlays[0].update();
        }
    }
}
