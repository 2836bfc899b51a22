/*
 * Draws a horizontal fill bar, with a square frame and a level number to its left, tracking a
 * progress value in shared preferences against a stored maximum. updateBar is polled: when the
 * stored value rises above the one last shown, it rebuilds the fill geometry. Once the value
 * passes the maximum, it raises the stored level, advances the unlocked song id by five, resets
 * the stored value and grows the maximum while the level is under ten. It then refreshes five
 * music-list entries and switches the owner to overlay 1. draw uses the renderer's shared matrix
 * and needs updateBar to have run once to build the fill buffers.
 */
package game.scene;

import android.content.SharedPreferences;

import app.color.Palette;
import app.data.SongDatabase;
import app.gl.GlUtils;
import app.menu.LevelItem;
import app.menu.ScrollableMenu;
import app.render.GameRenderer;
import app.render2.SpriteRenderer;
import app.text.glyph.TextRenderer;

import java.nio.FloatBuffer;

public class ProgressBar {

	public final GameRenderer engine;
	public final SpriteRenderer config;
	public final SongDatabase saveData;
	public final float[] matrix;
	public float fillWidth;
	public FloatBuffer fillBuffer;
	public FloatBuffer fillTexCoords;
	public final FloatBuffer barBuffer;
	public final FloatBuffer frameBuffer;
	public final TextRenderer levelLabel;
	public final float labelSize;
	public final float barWidth;
	public float barHeight;
	public final float barX;
	public final float barY;
	public final float labelX;
	public final float labelY;
	public float currentValue;
	public float maxValue;

	public ProgressBar(GameRenderer engine, float barWidth, float barHeight, float barX, float barY) {
		this.engine = engine;
		this.saveData = engine.resources;
		this.config = engine.matrices;
		this.matrix = this.config.tempMatrix;
		this.barBuffer = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(barWidth, barHeight, barX, barY));
		this.barWidth = barWidth;
		this.barHeight = barHeight;
		this.barX = barX;
		this.barY = barY;
		
		// Rectangles are placed by center; with barWidth 1 and barX 0 the frame is centered at x =
		// -0.4 and is 1.25 times the bar height on each side.
		float frameX = barX - 0.4F * barWidth;
		float frameSize = 1.25F * barHeight;
		this.frameBuffer = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(frameSize, frameSize, frameX, barY));
		this.levelLabel = new TextRenderer(this.config, engine.smallFont);
		this.labelSize = 0.85F * barHeight;
		this.labelX = frameX;
		this.labelY = barY;
		// Starts below any stored value of 0 or more, so the first updateBar always builds the
		// fill.
		this.currentValue = -1.0F;
		this.maxValue = this.saveData.prefs.getFloat("barMaxValue", 0.0F);
		
		levelLabel.setText(String.valueOf(this.saveData.prefs.getInt("level", 0)), Palette.white, labelX, labelY, labelSize, true);
	}

	public void updateBar() {
		// Only a larger stored value is taken, so the fill never shrinks except through the reset
		// on level-up.
		if (currentValue < saveData.prefs.getFloat("barValue", 0.0F)) {
			currentValue = saveData.prefs.getFloat("barValue", 0.0F);
			// The check is strict: a value equal to the maximum does not level up.
			if (currentValue > maxValue) {
				int newLevel = saveData.prefs.getInt("level", 0) + 1;
				SharedPreferences.Editor editor = saveData.prefs.edit();
				editor.putInt("level", newLevel);
				editor.commit();
				levelLabel.setText(String.valueOf(newLevel), Palette.white, labelX, labelY, labelSize, true);
				int unlockedId = saveData.prefs.getInt("songUnlockedId", 0) + 5;
				editor = saveData.prefs.edit();
				editor.putInt("songUnlockedId", unlockedId);
				editor.commit();
				currentValue = 0.0F;
				
				editor = saveData.prefs.edit();
				editor.putFloat("barValue", 0.0F);
				editor.commit();
				
				// The maximum grows by 20 times the new level only below level ten; reaching level
				// 3 adds 60, and from level 10 on it stays fixed.
				if (newLevel < 10) {
					maxValue += newLevel * 20;
					editor = saveData.prefs.edit();
					editor.putFloat("barMaxValue", maxValue);
					editor.commit();
				}
				
				// Refresh the lock state of the five menu entries for the new level
				GameRenderer.GameListener listener = (GameRenderer.GameListener) engine.sceneListener;
				ScrollableMenu menu = listener.owner.menuScreen.musicList;
				// Level 2 gives start index 1, covering entries 1 to 5; level 3 gives 6 to 10.
				int startIndex = (menu.storage.prefs.getInt("level", 0) - 1) * 5 - 4;
				
				for (int i = 0; i < 5; i++) {
					LevelItem item = menu.menuItems[i + startIndex];
					float[] size = new float[2];
					// Badge height is 0.42 of the item height with a 308:104 width ratio; for item
					// height 1 that is about 1.244 by 0.42, placed near the item's right edge.
					size[1] = 0.42F * item.height;
					size[0] = 308.0F * size[1] / 104.0F;
					float[] pos = new float[] { 
						0.46F * item.width - 0.5F * size[0], 
						-0.4F * size[1] 
					};
					
					int songId = Integer.parseInt(item.levelInfo.get(3));
					// Songs with id above 4 that lack their "unlocked" flag get image 18 + id - 5
					// and a label taken from levelInfo at index songId; other entries drop the
					// label and use image 6.
					if (songId > 4 && !item.storage.getFlag("unlocked" + item.levelInfo.get(0))) {
						item.button.imageIds = new int[] { 18 + songId - 5, 18 + songId - 5 };
						item.lockLabel = new TextRenderer(item.renderer, item.activity.smallFont);
						item.lockLabel.setText(item.levelInfo.get(songId), Palette.white, 
							0.2F * size[0] + pos[0], pos[1], 0.22F * item.height, true);
					} else {
						item.lockLabel = null;
						item.button.imageIds = new int[] { 6, 6 };
					}
					// Every refreshed entry is re-enabled, locked or not.
					item.button.disabled = false;
				}
				
				listener.owner.activeOverlay = 1;
				listener.owner.overlays[1].update();
			}
			
			// The fill is left-aligned at the bar's left edge, and its texture takes the right
			// part of a 200-pixel atlas strip: ratio 0.25 gives x 764 and width 50.
			float ratio = currentValue / maxValue;
			fillWidth = ratio * barWidth;
			fillBuffer = GlUtils.createFloatBuffer(GlUtils.createOffsetRectangle(fillWidth, this.barHeight, 0.5F * fillWidth + (this.barX - 0.5F * barWidth), this.barY));
			fillTexCoords = GlUtils.createFloatBuffer(GlUtils.createAtlasTexCoords(1024.0F, 1024.0F, (1.0F - ratio) * 200.0F + 614.0F, 195.0F, ratio * 200.0F, 60.0F));
		}
	}

	public void draw() {
		// Order sets layering: bar, then fill, then frame, then label on top.
		config.drawBuffer(barBuffer, 7, 3, matrix);
		config.drawMesh(fillBuffer, fillTexCoords, 3, matrix);
		config.drawBuffer(frameBuffer, 8, 3, matrix);
		levelLabel.draw(matrix);
	}
}
