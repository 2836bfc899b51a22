/*
 * Runs the main menu: a header sprite bobs, then a framed panel with scores and icons slides up,
 * while a bouncing promoted-song title can be tapped. update resets the animation, refreshes the
 * last and best score labels, clears any press, and picks a random promoted song when every song
 * is unlocked. drawFrame walks state from 0 to 2, and touches count only in state 2. The index in
 * selected ties onTouchDown, onTouchMove and onTouchUp together, with tileCount standing for the
 * title.
 */
package app.game.levelup;

import static app.gl.GlUtils.rectsToTriangles;
import static app.gl.GlUtils.createOffsetRectangle;
import static app.gl.GlUtils.scale;
import static app.gl.GlUtils.createFloatBuffer;
import static app.gl.GlUtils.translate;
import static app.math.ScreenMath.toCentered;

import android.opengl.Matrix;

import app.render.GameRenderer;
import app.color.Palette;
import app.data.SongDatabase;
import app.text.glyph.TextRenderer;
import game.input.Callbacks;
import game.input.SceneLayer;
import game.input.SoundManager;
import app.render2.SpriteRenderer;
import app.text.TextLayout;
import app.game.widget.BouncingSprite;
import app.game.widget.ImageButton;

import java.nio.FloatBuffer;
import java.util.Random;

public class MainMenuScreen implements SceneLayer {
  public final SpriteRenderer renderer;
  public final Callbacks listener;
  public final SoundManager sound;
  public final SongDatabase songData;
  public final int screenWidth, screenHeight;
  public final float[] projMatrix, mvpMatrix;

  /**
   * Panel width and height in scene units; the sizes and offsets computed below are fractions of
   * these.
   */
  public final float[] layoutScale;
  public final int[] textureIds;
  public final FloatBuffer[] spriteBuffers;
  public final float[] yRange; // 0: Y min (hidden), 1: Y max (visible)
  public float bounceY;
  public float slideY;
  public float angle;
  // Slide in state:
  // 0 = bouncing at startup (bounceY), can't touch
  // 1 = sliding in (slideY), can't touch
  // 2 = finished sliding in (slideY), can touch
  public int state;

  public int selected; // index of tile being pressed, tileCount for the song title
  public final ImageButton[] songTiles;
  public final int tileCount;
  public final int vertexCount;
  public final FloatBuffer gridBuffer, colorBuffer;
  
  public final TextLayout[] textLabels;
  public final int[] labelIds;
  public final FloatBuffer titleBuffer;

  public final Random random;
  public final float[] titleOffset;
  public final float fontSize;
  public final BouncingSprite songTitle;
  public final TextRenderer titleText;
  public int currentSong;
  public boolean allSolved;

  public MainMenuScreen(GameRenderer display) {
    this.renderer = display.matrices;
    this.screenWidth = renderer.pixelWidth;
    this.screenHeight = renderer.pixelHeight;
    this.projMatrix = renderer.tempMatrix;
    this.mvpMatrix = renderer.tempMatrix2;
    this.songData = display.resources;
    this.listener = display.sceneListener;
    this.sound = display.audio;
    this.random = display.random;

    this.layoutScale = new float[] {0.8623684F, 0.435F};
    // The hidden position is -1 minus half the panel height, i.e. -1.2175; the visible position is
    // 0.05.
    this.yRange = new float[] {-1.0F-layoutScale[1]*0.5F, 0.05F};

    // Icon height is a tenth of panel height (0.0435); each icon width is that times its 46, 44 or
    // 34 over 12 ratio.
    float scale = 0.1F*layoutScale[1]; // button height
    this.textureIds = new int[] { 2, 3, 4, 5 };
    // Buffer 0 is drawn with bounceY and the rest with slideY, so only the first sprite bobs
    // before the panel arrives.
    this.spriteBuffers = new FloatBuffer[] {
        createFloatBuffer(createOffsetRectangle(0.6857143F,0.15F,0.0F,0.0F)),
        createFloatBuffer(createOffsetRectangle(scale*46.0F/12.0F,scale,-0.32F*layoutScale[0],0.3F*layoutScale[1])),
        createFloatBuffer(createOffsetRectangle(scale*44.0F/12.0F,scale,0.32F*layoutScale[0],0.3F*layoutScale[1])),
        createFloatBuffer(createOffsetRectangle(scale*34.0F/12.0F,scale,0.32F*layoutScale[0],-0.65F*scale)),
    };

    this.textLabels = new TextLayout[] {
        new TextLayout(renderer.quadBuffers), new TextLayout(renderer.quadBuffers) };
    // Both score labels share the right column at 0.32 of panel width, label 0 above label 1.
    textLabels[0].scale = 0.075F;
    textLabels[0].position[0] = 0.32F*layoutScale[0];
    textLabels[0].position[1] = 0.13F*layoutScale[1];
    textLabels[1].scale = 0.075F;
    textLabels[1].position[0] = 0.32F*layoutScale[0];
    textLabels[1].position[1] = -0.241F*layoutScale[1];

    this.labelIds = new int[] {
        6, 7, 8, 9, 10 };
    // The square title image's side is 44/114 of panel height, about 0.168, and is reused as
    // fontSize for the promoted title.
    scale = layoutScale[1]*44.0F/114.0F;
    this.titleBuffer = createFloatBuffer(createOffsetRectangle(scale,scale,-0.32F*layoutScale[0],-0.05F*layoutScale[1]));

    fontSize = scale;
    titleOffset = new float[] { 0.0F, -0.08F*layoutScale[1] };
    songTitle = new BouncingSprite(renderer, fontSize, titleOffset, sound, display.standardFont);
    titleText = new TextRenderer(renderer, display.standardFont);
    titleText.setText("More Fun Games", Palette.orange, 0.0F, titleOffset[1]-0.7F*fontSize, fontSize*0.25F, true);
    // Picks the first song not yet unlocked; if there is none, allSolved stays true and
    // currentSong keeps its default 0 until update randomizes it.
    allSolved = true;
    for (int i = 0, ii = songData.allUnlockSong.length; i < ii; ++i) {
      if (!songData.allUnlockSong[i]) {
        currentSong = i;
        allSolved = false;
        break;
      }
    }
    songTitle.drawLabel(songData.allSong[currentSong], Palette.orange, fontSize*0.28F, 0.0F, fontSize, true);
    songTitle.textureSlot = 0;
    songTitle.textureId = songData.allMode[currentSong];
    songTitle.reset();

    // The tile buttons are shared with the display object, not created here.
    this.songTiles = display.controls;
    this.tileCount = songTiles.length;

    float width = 226.0F;
    float height = 114.0F;
    // Frame rectangles are given in a 226 by 114 design grid and turned into triangle vertices of
    // two floats each.
    float[] tileVertices = rectsToTriangles(new float[] {
        8.0F, 0.0F, 210.0F, 2.0F, 4.0F, 2.0F, 4.0F, 2.0F, 2.0F, 4.0F, 2.0F, 4.0F,
        0.0F, 8.0F, 2.0F, 98.0F, 2.0F, 106.0F, 2.0F, 4.0F, 4.0F, 110.0F, 4.0F, 2.0F, 8.0F, 112.0F, 210.0F, 2.0F,
        218.0F, 110.0F, 3.0F, 2.0F, 222.0F, 106.0F, 2.0F, 4.0F, 224.0F, 8.0F, 2.0F, 98.0F, 222.0F, 4.0F, 2.0F,
        4.0F, 218.0F, 2.0F, 4.0F, 2.0F, 8.0F, 2.0F, 210.0F, 2.0F, 4.0F, 4.0F, 4.0F, 2.0F, 2.0F, 8.0F, 2.0F,
        2.0F, 222.0F, 8.0F, 2.0F, 2.0F, 218.0F, 4.0F, 4.0F, 2.0F, 2.0F, 104.0F, 2.0F, 2.0F, 4.0F, 108.0F, 4.0F,
        2.0F, 8.0F, 110.0F, 210.0F, 2.0F, 218.0F, 108.0F, 4.0F, 2.0F, 222.0F, 104.0F, 2.0F, 2.0F, 8.0F, 4.0F,
        210.0F, 2.0F, 4.0F, 6.0F, 218.0F, 4.0F, 2.0F, 10.0F, 222.0F, 94.0F, 4.0F, 104.0F, 218.0F, 4.0F, 8.0F,
        108.0F, 210.0F, 2.0F
        });
    // Scaling and then shifting by half the panel maps grid x 0..226 to -0.431..0.431, so grid x
    // 113 lands at 0.
    scale(tileVertices, layoutScale[0]/width, layoutScale[1]/height);
    translate(tileVertices, -0.5F*layoutScale[0], -0.5F*layoutScale[1]); // center at origin
    this.vertexCount = tileVertices.length/2;
    this.gridBuffer = createFloatBuffer(tileVertices);

    float[] white = new float[] { 0.78039217F, 0.7607843F, 0.5254902F, 1.0F };
    float[] dark = new float[] { 0.9411765F, 0.91764706F, 0.6313726F, 1.0F };
    float[] highlight = new float[] { 0.87058824F, 0.84705883F, 0.58431375F, 1.0F };
    // Four floats per vertex. The four color ranges cover 72+30+30+30 = 162 vertices, which
    // assumes that rectsToTriangles yields that many.
    float[] colors = new float[vertexCount*4];
    Palette.fillColors(colors, Palette.plum, 0, 72);
    Palette.fillColors(colors, white, 72, 30);
    Palette.fillColors(colors, dark, 102, 30);
    Palette.fillColors(colors, highlight, 132, 30);
    this.colorBuffer = createFloatBuffer(colors);
  }

  @Override
  public void update() {
    angle = 0.0F;
    bounceY = 0.0F;
    slideY = yRange[0];
    textLabels[0].layoutText(String.valueOf(songData.lastScore), true);
    // The best score is looked up for the song name saved under the currentSong preference.
    textLabels[1].layoutText(String.valueOf(songData.getBestScore(songData.prefs.getString("currentSong", null))), true);
    // selected starts at 0 as a field default, so the first update also clears tile 0 and sets the
    // -1 no-press value.
    if (selected > -1) {
      if (selected < tileCount) {
        songTiles[selected].pressed = 0;
      } else {
        songTitle.reset();
      }
      selected = -1;
    }
    // With every song unlocked, the promoted title is chosen at random each time the menu is
    // shown.
    if (allSolved) {
      currentSong = random.nextInt(songData.allSong.length);
      songTitle.drawLabel(songData.allSong[currentSong], Palette.orange, fontSize*0.28F, 0.0F, fontSize, true);
      songTitle.textureSlot = 0;
      songTitle.textureId = songData.allMode[currentSong];
      songTitle.reset();
    }
    state = 0;
    sound.playEffect(4);
    listener.showBanner();
  }
  
  @Override
  public void onTouchDown(float x, float y) {
   if (state > 1) {
     // Both axes are divided by screenHeight, giving height-based units that match the tile and
     // title positions.
     x = toCentered(screenWidth,2.0F,x,2.0F)/screenHeight;
     y = toCentered(screenHeight,2.0F,y,-2.0F)/screenHeight;
     // Tiles 0 and 1 are tested before the title, so an overlap goes to the first hit; selected =
     // tileCount marks the title.
     if (songTiles[0].press(x,y)) {
       selected = 0;
       return;
     }
     if (songTiles[1].press(x,y)) {
       selected = 1;
       return;
     }
     if (songTitle.hitTest(x,y)) {
       selected = tileCount;
     }
   }
  }
  
  @Override
  public void onTouchUp(float x, float y) {
    if (selected > -1) {
      boolean perform = false;
      if (selected < tileCount) {
        ImageButton tile = songTiles[selected];
        // An action fires only while the tile is still pressed. onTouchMove clears pressed once the
        // finger leaves the tile, which cancels the action on release.
        if (tile.pressed > 0) {
          tile.pressed = 0;
          perform = true;
        }
        if (perform) {
          // Tile 0 opens scene 1, and any other tile opens scene 0.
          if (selected < 1) {
            listener.selectScene(1);
          } else {
            listener.selectScene(0);
          }
          sound.playEffect(4);
          listener.clearOverlay();
          listener.hideBanner();
        }
      } else {
        // The title acts only if its state is above 5 at release; otherwise the press ends without
        // opening anything.
        if ((songTitle.state > 5)) {
          songTitle.reset();
          perform = true;
        }
        if (perform) {
          listener.openPromotedApp(currentSong);
        }
      }
      selected = -1;
    }
  }
  
  @Override
  public void onTouchMove(float x, float y, float dx, float dy) {
    if (selected > -1) {
      x = toCentered(screenWidth,2.0F,x,2.0F)/screenHeight;
      y = toCentered(screenHeight,2.0F,y,-2.0F)/screenHeight;
      if (selected < tileCount) {
        // This local shadows the listener field and holds the pressed tile.
        ImageButton listener = songTiles[selected];
        if (listener.pressed > 0)
          if ((x < listener.position[0]-0.5F*listener.size[0])
          || (x > listener.position[0]+0.5F*listener.size[0])
          || (y < listener.position[1]-0.5F*listener.size[1])
          || (y > listener.position[1]+0.5F*listener.size[1])) {
          listener.pressed = 0;
        }
      } else {
        // For the title, the sprite itself decides what moving off it means.
        songTitle.touchOutside(x,y);
      }
    }
  }
  
  @Override
  public void onResume() {
    // Cancels any press when the app resumes, so a stale press cannot fire later.
    if (selected > -1) {
      if (selected < tileCount) {
        songTiles[selected].pressed = 0;
      } else {
        songTitle.reset();
      }
      selected = -1;
    }
  }
  
  @Override
  public void drawFrame(float delta) {
    if (state < 2) {
      if (state < 1) {
        // In state 0, angle grows 450 degrees per second and passes 180 in 0.4 s, moving bounceY
        // from 0.5 up to 0.55 at 90 degrees and back.
        angle += 450.0F*delta;
        if (angle > 180.0F) {
          state = 1;
          angle = 0.0F;
          sound.playEffect(4);
        }
        bounceY = 0.5F+0.05F*(float)Math.sin(angle*Math.PI/180.0);
      } else {
        // In state 1, angle restarts at 0 and reaches 90 in 0.36 s, easing slideY from yRange[0]
        // to 0.05 along a sine curve.
        angle += 250.0F*delta;
        if (angle > 90.0F) {
          angle = 90.0F;
          state = 2;
        }
        slideY = yRange[0]+(yRange[1]-yRange[0])*(float)Math.sin(angle*Math.PI/180.0);
      }
    } else {
      // Tiles are drawn only in state 2, the same state in which touches are accepted.
      songTiles[0].draw();
      songTiles[1].draw();
    }
    // mvpMatrix is rebuilt from projMatrix twice: once for the bobbing sprite and once for the
    // sliding panel group.
    System.arraycopy(projMatrix, 0, mvpMatrix, 0, 16);
    Matrix.translateM(mvpMatrix, 0, 0.0F, bounceY, -8.0F);
    renderer.drawBuffer(spriteBuffers[0], textureIds[0], 0, mvpMatrix);
    System.arraycopy(projMatrix, 0, mvpMatrix, 0, 16);
    Matrix.translateM(mvpMatrix, 0, 0.0F, slideY, -8.0F);
    // vertexCount sets how many vertices the mesh draw reads from gridBuffer and colorBuffer.
    renderer.drawColoredMesh(gridBuffer, colorBuffer, vertexCount, mvpMatrix);
    renderer.drawBuffer(spriteBuffers[1], textureIds[1], 0, mvpMatrix);
    renderer.drawBuffer(spriteBuffers[2], textureIds[2], 0, mvpMatrix);
    renderer.drawBuffer(spriteBuffers[3], textureIds[3], 0, mvpMatrix);
    renderer.drawBatch(textLabels[0], mvpMatrix);
    renderer.drawBatch(textLabels[1], mvpMatrix);
    renderer.drawBuffer(titleBuffer, labelIds[0], 0, mvpMatrix);
    titleText.draw(mvpMatrix);
    // The promoted title advances every frame, whatever the state.
    songTitle.update(delta);
  }

}
