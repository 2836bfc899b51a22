/*
 * Runs a falling-tile rhythm game on a ring of twelve ScoreRenderer blocks: reset and onEnter fill
 * them from parsed songs, drawFrame scrolls, draws and recycles them, and the touch handlers
 * hit-test them. spawnBlock refills the slot at currentBlock, stacking it above its ring
 * predecessor and advancing the songIndex and stepIndex cursor. targetBlock walks the same ring to
 * mark the block that must be tapped next. Touch handlers only change block fields and state, and
 * drawFrame reads them on the next frame to play notes, animate caps, rewind on a miss, or end the
 * run by saving the score and selecting scene 2. reset must run before the first frame, because it
 * loads the songs and fills every block.
 */
package app.draw;

import android.opengl.Matrix;

import app.render.GameRenderer;
import app.color.Palette;
import game.input.PointerListener;
import game.scene.Swing;
import app.game.stage.GridLines;
import app.game.stage.StageScreen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackScreen implements PointerListener {
	
	public final GameRenderer context;
	/**
	 * Used only for the seed block's lane in reset and onEnter; spawnBlock scales lanes by each
	 * block's beatSpacing instead.
	 */
	public final float laneWidth;
	public final StageScreen controller;
	
	/**
	 * Shared with the controller's grid and drawn each frame after the blocks and the start tile.
	 */
	public final GridLines clock;
	public final HudLayer hud;
	/**
	 * The start tile: count 0 waits for a tap, 1 falls at scale per second while animating, and -1
	 * is gone and no longer drawn.
	 */
	public final ScreenBuffers background;
	public final ScoreRenderer[] blocks;
	/**
	 * Marks a wrongly tapped spot; drawFrame blinks it during state 3.
	 */
	public final Swing sprite;
	
	public final int blockCount;
	/**
	 * Slot that spawnBlock fills next; it moves one step round the ring per spawn, so after a full
	 * fill it points at the oldest block.
	 */
	public int currentBlock;
	/**
	 * Set once the songs run out, to the slot holding the final block; when spawnBlock later
	 * reaches that slot again, controller.toggleState is called.
	 */
	public int lastBlock;
	public int prevBlock;

	/**
	 * Grown only when the JSON holds more songs than it has room for, so songCount, not its
	 * length, bounds every loop.
	 */
	public ScoreParser[] songs;
	/**
	 * Working copies of the predecessor's size and centre; gap steps push prevPos upward without
	 * touching any block.
	 */
	public final float[] prevSize;
	public final float[] prevPos;
	
	public int songCount;
	public int songIndex;
	/**
	 * stepIndex wraps at the current song's partCount, and songIndex then moves to the next song.
	 */
	public int stepIndex;
	
	/**
	 * Shared fall rate in screen units per second, copied into every block.
	 */
	public float speed;
	/**
	 * Seconds spent in state 3, compared against the three-second blink.
	 */
	public float elapsed;

	/**
	 * Advanced by one, with wrap, on every tapBlock call.
	 */
	public int targetBlock;
	/**
	 * Block under the finger, or -1; onTouchMove and onTouchUp act on it.
	 */
	public int selectedBlock;
	
	// 0 waiting for start, 1 running, 2 rewinding to a missed block, 3 wrong tap, 4 finished
	public int state;

    /**
     * All blocks share the controller's score keeper, and state, songs and the cursors keep Java's
     * defaults until reset runs.
     */
    public TrackScreen(GameRenderer surface, StageScreen controller) {
		context = surface;
		laneWidth = context.matrices.aspectRatio;
		this.controller = controller;

		clock = controller.grid;
		hud = new HudLayer(context);
		background = new ScreenBuffers(context);

		blockCount = 12;
		blocks = new ScoreRenderer[blockCount];
		for (int i = 0; i < blockCount; i++) {
			blocks[i] = new ScoreRenderer(context, controller.scoreKeeper);
		}

		sprite = new Swing(context);
		prevSize = new float[2];
		prevPos = new float[2];
    }

	@Override
	public void drawFrame(float delta) {
		switch (state) {
		case 0:
		case 1:
			// In state 0 the track does not move or recycle, because every block's speed is
			// still 0.
			if (state >= 1) {
				// laneX holds a block's width and height and laneY its centre, so this fires once
				// the top edge is below -1, the bottom of the screen; a block of height .5 at y
				// -1.3 has its top at -1.05 and qualifies.
				if (blocks[currentBlock].laneY[1] < -1f - blocks[currentBlock].laneX[1] * .5f) {
					// tapBlock sets combo to -1, so a value of 0 here means the block left the
					// screen untapped.
					if (blocks[currentBlock].combo < 0) {
						// Recycling the held block drops the hold, so finger moves cannot reach
						// the slot's new content.
						if (currentBlock == selectedBlock) {
							selectedBlock = -1;
						}
						spawnBlock();
						
						// The speed only ramps here once onEnter has pushed it above the
						// starting 1.85. After that each recycle adds 0.005.
						if (speed > 1.85f) {
							speed += 0.005f;
							for (int i = 0; i < blockCount; i++) {
								blocks[i].speed = speed;
							}
						}
					}
					else {
						// An untapped block was missed. A negative speed makes every block move
						// up again, and combo -2 makes the missed one blink.
						for (int i = 0; i < blockCount; i++) {
							blocks[i].speed = -1.2f;
							// Putting currentIndex at startIndex stops any note sequence still
							// playing.
							blocks[i].currentIndex = blocks[i].startIndex;
						}
						blocks[currentBlock].combo = -2;
						context.audio.playEffect(3);
						state = 2;
					}
				}
			}
			break;
		case 2:
		case 3:
			if (state < 3) {
				// The rewind ends once the missed block's bottom edge is back at -1; the blink
				// loop below sets its combo to -1 after three seconds, which ends the run here.
				if (blocks[currentBlock].laneY[1] >= -1f + blocks[currentBlock].laneX[1] * .5f) {
					for (int i = 0; i < blockCount; i++) {
						blocks[i].reset();
					}
					if (blocks[currentBlock].combo == -1) {
						controller.scoreKeeper.saveScore();
						context.sceneListener.selectScene(2);
						state = 4;
					}
				}
				break;
			}
			
			// Wrong tap: the sprite shows during the first 0.1 s of each 0.2 s period for three
			// seconds, then the score is saved and the run ends.
			elapsed += delta;
			if (elapsed < 3f) {
				if ((elapsed % 0.2f) < 0.1f) {
					System.arraycopy(sprite.speeds, 0, sprite.sizes, 0, 16);
					Matrix.translateM(sprite.sizes, 0, sprite.amplitude, sprite.lastY, -10f);
					Matrix.scaleM(sprite.sizes, 0, sprite.halfRange, sprite.lastX, 1f);
					sprite.config.drawTile(0, 0x3a, 4, sprite.sizes);
				}
			}
			else {
				controller.scoreKeeper.saveScore();
				context.sceneListener.selectScene(2);
				state = 4;
			}
			break;
		}
		
		for (int i = 0; i < blockCount; i++) {
			ScoreRenderer block = blocks[i];
			// y falls by speed per second. A negative speed during a rewind makes it rise.
			block.laneY[1] += -block.speed * delta;
			// Blocks whose bottom edge is still above the top of the screen at 1 are neither drawn
			// nor animated, and play no notes.
			if (block.laneY[1] < block.laneX[1] * .5f + 1f) {
				// combo -2 marks the missed block, which takes the blinking branch below.
				if (block.combo > -2) {
					// Each draw copies the base matrix into the scratch matrix first; translating
					// the scratch matrix in place without the copy would stack transforms from
					// frame to frame.
					System.arraycopy(block.beatCoords, 0, block.beatWidths, 0, 16);
					Matrix.translateM(block.beatWidths, 0, block.laneY[0], block.laneY[1], -10f);
					Matrix.scaleM(block.beatWidths, 0, block.laneX[0], block.laneX[1], 1f);
					block.renderer.drawTile(0, block.index, 4, block.beatWidths);
					
					// Kinds below 3 are single tiles: once tapped, the tile steps from 0x33 up to
					// 53, one frame every 0.018 s, and then holds.
					if (block.endIndex < 3) {
						if (block.misses > 0 && block.index < 53) {
							block.offset += delta;
							if (block.offset > 0.018f) {
								block.offset %= 0.018f;
								block.index++;
							}
						}
					}
					else {
						// Untapped hold block: only the cap is drawn, its centre half the cap
						// height above the block's bottom edge, so it rests on that edge.
						if (block.misses < 1) {
							System.arraycopy(block.beatCoords, 0, block.beatWidths, 0, 16);
							Matrix.translateM(block.beatWidths, 0, block.laneY[0], block.laneY[1] - (block.laneX[1] - block.right) * .5f, -10f);
							Matrix.scaleM(block.beatWidths, 0, block.laneX[0], block.right, 1f);
							block.renderer.drawTile(0, block.hits, 4, block.beatWidths);
						}
						else {
							// At misses 1 the cap stays at the finger while the block falls past
							// it; once it would cross the block's top edge it is clamped there and
							// misses becomes 2, after which it falls with the block.
							if (block.misses < 2) {
								if (block.bottom > block.laneY[1] + block.laneX[1] * .5f - block.right * .5f) {
									block.bottom = block.laneY[1] + block.laneX[1] * .5f - block.right * .5f;
									block.misses = 2;
								}
							}
							else block.bottom += -block.speed * delta;
							
							// left starts .16 above the bottom edge and climbs by each note's
							// width times .9/32, so a width of 8 moves it .225 per note.
							block.left = block.laneY[1] - block.laneX[1] * .5f + .16f;
							for (int j = 0; j < block.startIndex; j++) {
								if (block.noteLabels[j] != "") {
									System.arraycopy(block.beatCoords, 0, block.beatWidths, 0, 16);
									Matrix.translateM(block.beatWidths, 0, block.laneY[0], block.left, -10f);
									Matrix.scaleM(block.beatWidths, 0, block.baseSize, block.baseSize, 1f);
									block.renderer.drawTile(0, 0x3b, 4, block.beatWidths);
								}
								block.left += block.noteWidths[j] * .9f / 32f;
							}
							
							System.arraycopy(block.beatCoords, 0, block.beatWidths, 0, 16);
							Matrix.translateM(block.beatWidths, 0, block.laneY[0], block.bottom, -10f);
							Matrix.scaleM(block.beatWidths, 0, block.laneX[0], block.right, 1f);
							block.renderer.drawTile(0, block.hits, 4, block.beatWidths);
							
							// Fill from the bottom edge to the cap's lower edge; with those at
							// -0.5 and -0.2 the centre is -0.34 and the height .32, spanning -0.5
							// to -0.18, so the fill overlaps the cap by .02.
							System.arraycopy(block.beatCoords, 0, block.beatWidths, 0, 16);
							Matrix.translateM(block.beatWidths, 0, block.laneY[0], (block.bottom - block.right * .5f + (block.laneY[1] - block.laneX[1] * .5f)) * .5f + .01f, -10f);
							Matrix.scaleM(block.beatWidths, 0, block.laneX[0], block.bottom - block.right * .5f - (block.laneY[1] - block.laneX[1] * .5f) + .02f, 1f);
							block.renderer.drawTile(0, 0x39, 4, block.beatWidths);
						}
					}
					
					// top gathers fall distance in 1/32 units, the same as noteWidths, so at speed
					// 2 a note of width 8 hands over after 8/64 = 0.125 s; at most one note
					// advances per frame.
					if (block.currentIndex < block.startIndex) {
						block.top += block.speed * 32f * delta;
						if (block.top >= block.noteWidths[block.currentIndex]) {
							block.top -= block.noteWidths[block.currentIndex];
							block.currentIndex++;
							if (block.currentIndex < block.startIndex) {
								block.audio.playNotes(block.noteLabels[block.currentIndex]);
								block.scoreKeeper.addScore();
							}
						}
					}
				}
				// a missed block blinks for three seconds unless it is still below the screen
				else if (block.offset < 3f || block.laneY[1] - block.laneX[1] * .5f < -1f) {
					// offset, zero from spawnBlock for an untapped block, doubles as the blink
					// timer, showing the tile in the second half of each 0.2 s period.
					if ((block.offset += delta) % 0.2f > 0.1f) {
						System.arraycopy(block.beatCoords, 0, block.beatWidths, 0, 16);
						Matrix.translateM(block.beatWidths, 0, block.laneY[0], block.laneY[1], -10f);
						Matrix.scaleM(block.beatWidths, 0, block.laneX[0], block.laneX[1], 1f);
						block.renderer.drawTile(0, block.index, 4, block.beatWidths);
						
						if (block.endIndex > 2) {
							System.arraycopy(block.beatCoords, 0, block.beatWidths, 0, 16);
							Matrix.translateM(block.beatWidths, 0, block.laneY[0], block.laneY[1] - (block.laneX[1] - block.right) * .5f, -10f);
							Matrix.scaleM(block.beatWidths, 0, block.laneX[0], block.right, 1f);
							block.renderer.drawTile(0, block.hits, 4, block.beatWidths);
						}
					}
				}
				else block.combo = -1;
			}
		}
		
		if (background.count > -1) {
			if (background.count < 1) {
				System.arraycopy(background.colors, 0, background.points, 0, 16);
				Matrix.translateM(background.points, 0, background.scrollX, background.scrollY, -10f);
				background.config.drawBuffer(background.vertexBuffer, background.index, 4, background.points);
				background.config.drawBuffer(background.innerBuffer, 0x43, 4, background.points);
			} else {
				// scale is 1.85 from reset, equal to the starting speed, so the tile falls in step
				// with the first blocks; a wrong tap sets scale to 0, which freezes it.
				background.scrollY += -background.scale * delta;
				// The tile is dropped once its top edge, .25 above its centre, passes below -1.
				if (background.scrollY + .25f < -1f) {
					background.count = -1;
				} else if (background.index < 53) {
					background.alpha += delta;
					if (background.alpha > 0.018f) {
						background.alpha %= 0.018f;
						background.index++;
					}
				}

				System.arraycopy(background.colors, 0, background.points, 0, 16);
				Matrix.translateM(background.points, 0, background.scrollX, background.scrollY, -10f);
				background.config.drawBuffer(background.vertexBuffer, background.index, 4, background.points);
			}
		}
		
		clock.draw();

		// HUD panel with the song title and best score, shown only before the start tile is
		// tapped.
		if (state < 1) {
			hud.config.drawBuffer(hud.shadowBuffer, 0x41, 3, hud.colors);
			hud.config.drawBuffer(hud.frameBuffer, 0x3f, 4, hud.colors);
			hud.config.drawBuffer(hud.highlightBuffer, 0x40, 4, hud.colors);
			hud.upButton.draw(hud.colors);
			hud.downButton.draw(hud.colors);
		}
	}

	@Override
	public void onTouchDown(float x, float y) {
		// State 0: only a tap within halfSize*.5 horizontally and .25 vertically of the start
		// tile's centre starts the run.
		if (state < 1) {
			boolean match = (x > background.scrollX - background.halfSize * 0.5f) && (x < background.scrollX + background.halfSize * 0.5f);
			if (match && (y > background.scrollY - .25f) && (y < background.scrollY + .25f)) {
				background.count = 1;
				background.index = 0x33;
			}
			else match = false;

			if (match) {
				// The game starts at 1.85, which is exactly the threshold the speed ramp in
				// drawFrame needs to exceed.
				speed = 1.85f;
				for (int i = 0; i < blockCount; i++) {
					blocks[i].speed = speed;
				}
				state = 1;
			}
		}
		else if (state < 2) {
			// State 1 only; taps during a rewind, a wrong-tap blink or after the finish are
			// ignored.
			int j, 
				lastIndex = blockCount - 1;

			// The first block whose vertical span holds y decides the outcome, and every path then
			// breaks; a tap in no block's row does nothing.
			for (int i = 0; i < blockCount; i++) {
				if (y > blocks[i].laneY[1] - blocks[i].laneX[1] * .5f && y < blocks[i].laneY[1] + blocks[i].laneX[1] * .5f) {
					if (x > blocks[i].laneY[0] - blocks[i].laneX[0] * .5f && x < blocks[i].laneY[0] + blocks[i].laneX[0] * .5f) {
						selectedBlock = i;
						
						// Tapping a non-target block in its own row is ignored, except that paired
						// kind-1 and kind-2 neighbours may be tapped in either order, since they
						// share a row.
						if (i == targetBlock) {
							tapBlock(x, y);
						}
						else if (blocks[i].endIndex == 1 && blocks[targetBlock].endIndex == 2) {
							// A kind-1 block's kind-2 partner is spawned right after it, at i+1,
							// wrapping 11 to 0.
							if (i + 1 > lastIndex) j = 0;
							else j = i + 1;
							if (j == targetBlock) tapBlock(x, y);
							else selectedBlock = -1;
						}
						else if (blocks[i].endIndex == 2 && blocks[targetBlock].endIndex == 1) {
							if (i - 1 < 0) j = lastIndex;
							else j = i - 1;
							if (j == targetBlock) tapBlock(x, y);
							else selectedBlock = -1;
						}
						else selectedBlock = -1;
						
						break;
					}
					
					// y lies in block i's row but x missed it; for a paired block the partner
					// beside it is tried before this counts as a wrong tap.
					if (blocks[i].endIndex == 1) {
						if (i + 1 > lastIndex) j = 0;
						else j = i + 1;
						selectedBlock = j;
						
						if (x > blocks[j].laneY[0] - blocks[j].laneX[0] * .5f && x < blocks[j].laneY[0] + blocks[j].laneX[0] * .5f) {
							// tapBlock acts on selectedBlock, now the partner j, and accepts it if
							// either block of the pair is the target.
							if (i == targetBlock || j == targetBlock) {
								tapBlock(x, y);
							}
							break;
						}
						
						// Wrong tap: the sprite goes to the tap, every block is reset, the start
						// tile is frozen, a sound plays and state 3 starts the blink.
						sprite.update(blocks[i].laneX[1], x, blocks[i].laneY[1]);
						for (j = 0; j < blockCount; j++) {
							blocks[j].reset();
						}
						background.scale = 0f;
						context.audio.playEffect(3);
						state = 3;
					}
					else if (blocks[i].endIndex == 2) {
						if (i - 1 < 0) j = lastIndex;
						else j = i - 1;
						selectedBlock = j;
						
						if (x > blocks[j].laneY[0] - blocks[j].laneX[0] * .5f && x < blocks[j].laneY[0] + blocks[j].laneX[0] * .5f) {
							if (i == targetBlock || j == targetBlock) {
								tapBlock(x, y);
							}
							break;
						}
						
						sprite.update(blocks[i].laneX[1], x, blocks[i].laneY[1]);
						for (j = 0; j < blockCount; j++) {
							blocks[j].reset();
						}
						background.scale = 0f;
						context.audio.playEffect(3);
						state = 3;
					}
					else {
						sprite.update(blocks[i].laneX[1], x, blocks[i].laneY[1]);
						for (j = 0; j < blockCount; j++) {
							blocks[j].reset();
						}
						background.scale = 0f;
						context.audio.playEffect(3);
						state = 3;
					}
					
					break;
				}
			}
		}
	}
	
	public final void spawnBlock() {
		// Wraps so that block 0's predecessor is block 11.
		prevBlock = (currentBlock > 0 ? currentBlock : blockCount) - 1;
		prevSize[0] = blocks[prevBlock].laneX[0];
		prevSize[1] = blocks[prevBlock].laneX[1];
		prevPos[0] = blocks[prevBlock].laneY[0];
		prevPos[1] = blocks[prevBlock].laneY[1];
		
		// steps with a negative kind are gaps: they only move the spawn position up
		while (songIndex < songCount && songs[songIndex].tracks[stepIndex].kind < 0) {
			prevPos[1] += prevSize[1] * .5f;
			prevSize[1] = songs[songIndex].tracks[stepIndex].length / 32f;
			prevPos[1] += prevSize[1] * .5f;
			if (++stepIndex > songs[songIndex].partCount - 1) {
				stepIndex = 0;
				if (++songIndex > songCount - 1) {
					// Songs ran out inside a run of gaps, so the block spawned before this call is
					// the last one.
					lastBlock = (currentBlock > 0 ? currentBlock - 1 : blockCount - 1);
				}
			}
		}
		
		if (songIndex < songCount) {
			ScoreRenderer block = blocks[currentBlock];
			int prevEnd = blocks[prevBlock].endIndex;
			
			block.noteWidths = songs[songIndex].tracks[stepIndex].timings;
			block.noteLabels = songs[songIndex].tracks[stepIndex].texts;
			// currentIndex starts at the note count, so drawFrame plays nothing until tapBlock
			// sets it to 0.
			block.currentIndex = block.startIndex = songs[songIndex].tracks[stepIndex].noteCount;
			block.endIndex = songs[songIndex].tracks[stepIndex].kind;
			block.scale = songs[songIndex].tracks[stepIndex].length;
			// Lengths are in 1/32 screen units, so a step of length 32 is one unit tall.
			block.laneX[1] = block.scale / 32f;
			
			if (block.endIndex < 1) {
				block.index = 0x32;
				if (prevEnd <= 0) {
					// pick a lane that does not overlap the previous block
					do {
						// There are four lanes, at -.75, -.25, .25 and .75 times beatSpacing. A
						// lane is drawn again while its centre lies within 0.4 of the previous
						// block's width of the previous centre.
						block.laneY[0] = (-.75f + block.random.nextInt(4) * .5f) * block.beatSpacing;
					} while (block.laneY[0] > prevPos[0] - prevSize[0] * .4f && block.laneY[0] < prevPos[0] + prevSize[0] * .4f);
				}
				else {
					// After a paired or hold block, the new one sits one width left or right of
					// it, drawn again until it lies within plus or minus beatSpacing.
					do {
						block.laneY[0] = (block.random.nextInt(2) * 2f - 1f) * block.laneX[0] + prevPos[0];
					} while (block.laneY[0] < -block.beatSpacing || block.laneY[0] > block.beatSpacing);
				}
				block.laneY[1] = prevPos[1] + prevSize[1] * .5f + block.laneX[1] * .5f;
			}
			else if (block.endIndex < 3) {
				block.index = 0x32;
				// Paired steps (kind 1 or 2) are twice as tall.
				block.laneX[1] *= 2f;
				if (block.endIndex < 2) {
					// Kind 1 steps one width inward when the previous block is past half of
					// beatSpacing on either side, and otherwise one width at random.
					if (prevPos[0] < -.5f * block.beatSpacing) {
						block.laneY[0] = prevPos[0] + block.laneX[0];
					}
					else if (prevPos[0] > block.beatSpacing * .5f) {
						block.laneY[0] = prevPos[0] - block.laneX[0];
					}
					else {
						block.laneY[0] = (block.random.nextInt(2) * 2f - 1f) * block.laneX[0] + prevPos[0];
					}
					block.laneY[1] = prevPos[1] + prevSize[1] * .5f + block.laneX[1] * .5f;
				}
				else {
					do {
						block.laneY[0] = (block.random.nextInt(2) * 2f - 1f) * block.beatSpacing + prevPos[0];
					} while (block.laneY[0] < -block.beatSpacing || block.laneY[0] > block.beatSpacing);
					// Kind 2 keeps the previous block's y, so it stands beside its kind-1
					// partner. onTouchDown relies on this when it accepts a tap on either neighbour.
					block.laneY[1] = prevPos[1];
				}
			}
			else {
				// Hold blocks use the same lane rules as kind 0 but get a cap of their own.
				block.index = 0x36;
				if (prevEnd <= 0) {
					// pick a lane that does not overlap the previous block
					do {
						block.laneY[0] = (-.75f + block.random.nextInt(4) * .5f) * block.beatSpacing;
					} while (block.laneY[0] > prevPos[0] - prevSize[0] * .4f && block.laneY[0] < prevPos[0] + prevSize[0] * .4f);
				}
				else {
					do {
						block.laneY[0] = (block.random.nextInt(2) * 2f - 1f) * block.laneX[0] + prevPos[0];
					} while (block.laneY[0] < -block.beatSpacing || block.laneY[0] > block.beatSpacing);
				}
				block.laneY[1] = prevPos[1] + prevSize[1] * .5f + block.laneX[1] * .5f;
				block.hits = 0x37;
				// The untapped cap is width times 2.4179103, clamped so it is never taller than
				// the block.
				block.right = block.laneX[0] * 2.4179103f;
				if (block.right > block.laneX[1]) {
					block.right = block.laneX[1];
				}
			}
			
			// A refilled block starts untapped, with no animation time and combo 0, so it can be
			// missed.
			blocks[currentBlock].offset = 0f;
			blocks[currentBlock].misses = 0;
			blocks[currentBlock].combo = 0;
			
			// When this step was the last of the last song, this block is the final one.
			if (++stepIndex > songs[songIndex].partCount - 1) {
				stepIndex = 0;
				songIndex++;
				if (songIndex > songCount - 1) {
					lastBlock = currentBlock;
				}
			}
		} else if (currentBlock == lastBlock) {
			controller.toggleState();
		}
		
		// Advances even when nothing was spawned, so the slot order stays in step with the blocks
		// leaving the screen.
		if (++currentBlock > blockCount - 1) {
			currentBlock = 0;
		}
	}
	
	public final void tapBlock(float x, float y) {
		// misses 0 means untapped; a repeat tap on the same block only advances targetBlock.
		if (blocks[selectedBlock].misses < 1) {
			if (blocks[selectedBlock].endIndex < 3) {
				blocks[selectedBlock].index = 0x33;
			}
			else {
				blocks[selectedBlock].hits = 0x38;
				// Held cap: width times 0.80597013, centred half its height above the tap, but
				// never below the bottom edge; a tap at -0.9 with cap .2 on a block whose bottom
				// is at -0.8 gives -0.8, raised to -0.7.
				blocks[selectedBlock].right = blocks[selectedBlock].laneX[0] * 0.80597013f;
				blocks[selectedBlock].bottom = y + blocks[selectedBlock].right * .5f;
				if (blocks[selectedBlock].bottom < blocks[selectedBlock].laneY[1] - blocks[selectedBlock].laneX[1] * .5f + blocks[selectedBlock].right * .5f) {
					blocks[selectedBlock].bottom = blocks[selectedBlock].laneY[1] - blocks[selectedBlock].laneX[1] * .5f + blocks[selectedBlock].right * .5f;
				}
			}
			blocks[selectedBlock].top = 0f;
			// Restarts the note sequence at note 0; drawFrame plays the rest as the block falls.
			blocks[selectedBlock].currentIndex = 0;
			blocks[selectedBlock].audio.playNotes(blocks[selectedBlock].noteLabels[0]);
			blocks[selectedBlock].scoreKeeper.addScore();
			blocks[selectedBlock].misses = 1;
			// combo -1 lets drawFrame recycle the block instead of treating it as missed.
			blocks[selectedBlock].combo = -1;
		}

		if (++targetBlock > blockCount - 1) {
			targetBlock = 0;
		}
	}

	@Override
	public void reset() {
		// Fills the HUD with the stored currentSong name and its best score.
		hud.upButton.setText(hud.painter.prefs.getString("currentSong", null), Palette.slate, hud.iconX + hud.width, hud.endY, hud.width, false);
		hud.downButton.setText(String.valueOf(hud.painter.getBestScore(hud.painter.prefs.getString("currentSong", null))), Palette.slate, hud.iconX + hud.width, hud.lowY, hud.width, false);
		
		background.scrollY = hud.panelY + .14f + .25f;
		// The start tile goes .39 above the panel, in one of four random lanes.
		background.scrollX = (-.75f + background.random.nextInt(4) * .5f) * background.size;
		background.scale = 1.85f;
		background.index = 0x42;
		background.alpha = 0f;
		background.count = 0;
		
		try {
			JSONObject file = new JSONObject(context.resources.getSongText()); 
			JSONArray musicScores = file.optJSONArray("musics");
			songCount = musicScores.length();
			// The array is reused when it is large enough, and every entry is reloaded below.
			if (songs == null || songCount > songs.length) {
				songs = new ScoreParser[songCount];
				for (int j = 0; j < songCount; j++) {
					songs[j] = new ScoreParser();
				}
			}
			
			for (int j = 0; j < songCount; j++) {
				songs[j].load(musicScores.getJSONObject(j).toString());
			}
		}
		catch (JSONException err) {
			err.printStackTrace();
		}
		
		// Seeds slot 11 as a zero-height block at the start tile's top, which the first spawnBlock
		// reads as block 0's predecessor.
		currentBlock = blockCount - 1;
		blocks[currentBlock].laneX[1] = 0f;
		blocks[currentBlock].laneY[0] = (-.75f + context.random.nextInt(4) * .5f) * laneWidth;
		blocks[currentBlock].laneY[1] = background.scrollY + .25f;

		songIndex = 0;
		stepIndex = 0;
		// After twelve spawns currentBlock wraps back to 0, the lowest block and the first to
		// recycle.
		currentBlock = 0;
		for (int i = 0; i < blockCount; i++) {
			spawnBlock();
		}
		
		targetBlock = 0;
		selectedBlock = -1;
		
		elapsed = 0f;
		// With speed at 0 the ramp in drawFrame stays off; tapping the start tile sets it to 1.85.
		speed = 0f;
		
		state = 0;
	}

	@Override
	public void onTouchUp(float x, float y) {
		// Ends any hold; misses 3 stops onTouchMove and the clamp in drawFrame from moving the cap
		// again.
		if (selectedBlock > -1) {
			ScoreRenderer block = blocks[selectedBlock];
			if (block.misses < 3) {
				if (block.endIndex > 2) {
					// Releasing a hold sounds the next note once, then jumps to startIndex so no
					// further notes play.
					block.currentIndex++;
					if (block.currentIndex < block.startIndex) {
						block.audio.playNotes(block.noteLabels[block.currentIndex]);
					}
					block.currentIndex = block.startIndex;
				}
				// misses 3 stops onTouchMove and the cap clamp in drawFrame from moving the cap again.
				block.misses = 3;
			}
			selectedBlock = -1;
		}
	}

	@Override
	public void onEnter() {
		// Reseeds at the top of the screen and refills the ring from the first song without
		// reloading the JSON, 0.1 faster, with play starting at once.
		currentBlock = blockCount - 1;
		blocks[currentBlock].laneX[1] = 0f;
		blocks[currentBlock].laneY[0] = (-.75f + context.random.nextInt(4) * .5f) * laneWidth;
		blocks[currentBlock].laneY[1] = 1f;

		songIndex = 0;
		stepIndex = 0;
		currentBlock = 0;
		speed += 0.1f;
		
		for (int i = 0; i < blockCount; i++) {
			spawnBlock();
			// currentBlock starts at 0 and advances once per spawn, so blocks[i] is the block just
			// filled.
			blocks[i].speed = speed;
		}
		
		targetBlock = 0;
		selectedBlock = -1;
		elapsed = 0f;
		state = 1;
	}

	@Override
	public void onTouchMove(float x, float y) {
		if (selectedBlock > -1) {
			ScoreRenderer block = blocks[selectedBlock];
			// The cap follows the finger upward only, and only while the hold is live and the cap
			// has not yet reached the block's top.
			if (block.misses < 2) {
				if (block.bottom < y + block.right * 0.5f) {
					block.bottom = y + block.right * 0.5f;
				}
			}
		}
	}
}
