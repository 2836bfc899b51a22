/*
 * Runs a falling-note round. A fixed pool of 51 notes is consumed in index order as a window from
 * firstActive to lastNote. reset seeds a first row above the screen. Each drawFrame adds rows of
 * one to three notes in separate lanes as the newest row drops into view, retires notes that fall
 * below the screen, and draws everything. A touch on an active note deactivates it and sends a
 * particle from the touch point to the matching HUD counter, which increments on arrival. After
 * the pool runs out and the particles land, the counters are saved and the screen toggles back.
 */
package app.draw;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.opengl.Matrix;

import app.color.Palette;
import app.game.stage.GridLines;
import app.game.stage.Hud;
import app.game.stage.StageScreen;
import app.render.GameRenderer;
import game.input.PointerListener;
import game.input.SoundManager;

import java.io.IOException;
import java.util.Random;

// Rhythm / note game mechanics + rendering
public class NoteScreen implements PointerListener {
   public final GameRenderer context;
   public final float noteSize;
   public final Random random;
   public final StageScreen screen;
   public final GridLines grid;
   public final Hud hud;
   /**
    * Created once in the constructor; every round reuses the same 51 objects, so a round never has
    * more than 51 notes.
    */
   public final Note[] notes;
   /**
    * Notes are used in index order: firstActive is the oldest still on screen and lastNote is the
    * last spawned, inclusive.
    */
   public int firstActive;
   /**
    * The constructor leaves lastNote at 51 after filling the pool, which is outside the array, so
    * reset must run before any touch or frame reaches this screen.
    */
   public int lastNote;

   public NoteScreen(GameRenderer context, StageScreen screen) {
      this.context = context;
      this.noteSize = this.context.matrices.aspectRatio;
      this.random = this.context.random;
      this.screen = screen;
      this.grid = this.screen.grid;
      this.hud = this.screen.hud;
      this.notes = new Note[51];

      while(this.lastNote < 51) {
         this.notes[this.lastNote] = new Note(context);
         this.lastNote = 1 + this.lastNote;
      }

   }

   @Override
   public void onTouchDown(float x, float y) {
      // Scans firstActive to lastNote inclusive. A hit needs x within a quarter lane of the note
      // centre and y within 0.25.
      for(int index = this.firstActive; index < 1 + this.lastNote; index++) {
         Note note = this.notes[index];
         float noteX = note.positionX;
         float halfWidth = note.halfSize * 0.5F;
         boolean hit;
         if(x > noteX - halfWidth && x < halfWidth + noteX) {
            float noteY = note.positionY;
            if(y > noteY - 0.25F && y < noteY + 0.25F) {
               hit = note.active > 0;
               if(note.active > 0) {
                  note.active = 0;
               }
            } else {
               hit = false;
            }
         } else {
            hit = false;
         }

         if(hit) {
            Hud hud = this.hud;
            // Spawned types are 60, 61 or 62, so kind is 0, 1 or 2, choosing the left, centre or
            // right counter.
            int kind = this.notes[index].type - 60;
            // The particle starts at the counter that matches the note type.
            if(kind < 1) {
               int origin = hud.particleCount * 2;
               hud.particleOrigins[origin + 0] = hud.leftPos[0];
               hud.particleOrigins[origin + 1] = hud.leftPos[1];
            } else if(kind < 2) {
               int origin = hud.particleCount * 2;
               hud.particleOrigins[origin + 0] = hud.centerPos[0];
               hud.particleOrigins[origin + 1] = hud.centerPos[1];
            } else if(kind < 3) {
               int origin = hud.particleCount * 2;
               hud.particleOrigins[origin + 0] = hud.rightPos[0];
               hud.particleOrigins[origin + 1] = hud.rightPos[1];
            }

            int slot = hud.particleCount;
            // Types 9, 10 and 11 are the same indices drawFrame uses for the counter rings, and
            // its less-than-10/11/12 chain maps them back to heart, music and diamond.
            kind += 9;
            hud.particleTypes[slot] = kind;
            hud.particleDecay[slot] = 0.8F;
            hud.particleFlags[slot] = 1;
            int origin = slot * 2;
            float dx = x - hud.particleOrigins[origin + 0];
            float dy = y - hud.particleOrigins[origin + 1];
            // Life starts as the distance from counter to touch, and velocity is the unit
            // direction. The particle starts at the touch point and, losing 0.8 per unit of
            // deltaTime, reaches the counter when life hits 0: a touch 1.2 away takes 1.5.
            hud.particleLife[slot] = (float)Math.sqrt(dy * dy + dx * dx);
            hud.particleVelocityX[slot] = dx / hud.particleLife[slot];
            hud.particleVelocityY[slot] = dy / hud.particleLife[slot];
            hud.particleCount = slot + 1;
            // Rings and labels stay hidden in a round until its first hit; reset hides them again.
            hud.ringsVisible = 1;
            index = 1 + this.lastNote;
         }
      }

   }

   @Override
   public void onTouchUp(float x, float y) {}

   @Override
   public void onTouchMove(float x, float y) {}

   @Override
   public void onEnter() {
      // The round is reset before the music starts, so the first frame after entering already has
      // a fresh row and fresh counters.
      this.reset();
      SoundManager audio = this.context.audio;
      if(audio.soundEnabled) {
         // Any earlier player is released before it is replaced, so its native resources are
         // freed.
         if(audio.music != null) {
            audio.music.release();
         }

         audio.music = new MediaPlayer();

         try (AssetFileDescriptor descriptor = audio.engine.activity.getAssets().openFd("audio/media/pass.mp3")) {
            // An asset descriptor covers a slice of the packaged file, hence the start offset and
            // length. try-with-resources closes it once prepare and start have run.
            audio.music.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            audio.music.prepare();
            audio.music.start();
         } catch (IOException e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public void reset() {
      Hud hud = this.hud;
      // Counters are read back from preferences with 0 as the default, so totals carry over from
      // earlier rounds; drawFrame writes them back at the end.
      hud.heartCount = hud.preferenceStore.prefs.getInt("heartValue", 0);
      hud.musicCount = hud.preferenceStore.prefs.getInt("musicValue", 0);
      hud.diamondCount = hud.preferenceStore.prefs.getInt("diamondValue", 0);
      // Each label is placed 0.05 to the right of its counter position.
      hud.heartLabel.setText(String.valueOf(hud.heartCount), Palette.white, 0.05F + hud.leftPos[0], hud.leftPos[1], 0.06F, false);
      hud.musicLabel.setText(String.valueOf(hud.musicCount), Palette.white, 0.05F + hud.centerPos[0], hud.centerPos[1], 0.06F, false);
      hud.diamondLabel.setText(String.valueOf(hud.diamondCount), Palette.white, 0.05F + hud.rightPos[0], hud.rightPos[1], 0.06F, false);
      hud.particleCount = 0;
      hud.ringsVisible = 0;
      this.lastNote = 0;
      this.firstActive = 0;
      // nextInt(4) picks lane centres -0.75, -0.25, 0.25 or 0.75 times noteSize, midway between
      // the grid lines at -0.5, 0 and 0.5.
      float lane = -0.75F + this.random.nextInt(4) * 0.5F;
      float laneX = lane * this.noteSize;
      // y 1.25 puts the first row above the top edge at 1.0, so it slides in.
      this.notes[this.lastNote].spawn(60 + this.random.nextInt(3), laneX, 1.25F);
      // Row size is 1 to 3 notes; the clamp keeps the row inside the 51-note pool.
      int end = this.lastNote + (1 + this.random.nextInt(3));
      if(end > 51) {
         end = 51;
      }

      // Fill the rest of the row, retrying until a free lane is found.
      int next = 1 + this.lastNote;
      while(next < end) {
         float candidateLane = -0.75F + this.random.nextInt(4) * 0.5F;
         float candidateX = candidateLane * this.noteSize;
         boolean overlaps = false;

         for(int other = this.lastNote; other < next; other++) {
            // A same-lane candidate lands exactly on a placed note and is rejected, while
            // neighbouring lanes are 0.5 times noteSize apart, outside the ±0.25 window. With at
            // most 3 notes in 4 lanes a free lane always exists, so the retry loop ends.
            if(candidateX > this.notes[other].positionX - this.notes[other].halfSize * 0.5F && candidateX < this.notes[other].halfSize * 0.5F + this.notes[other].positionX) {
               overlaps = true;
            }
         }

         if(!overlaps) {
            this.notes[next].spawn(60 + this.random.nextInt(3), candidateX, 1.25F);
            next++;
         }
      }

      // This restores the invariant that lastNote is the index of the last spawned note.
      this.lastNote = end - 1;
   }

   @Override
   public void drawFrame(float deltaTime) {
      // A new row is needed once the newest row's top edge (y + 0.25) drops below the screen top
      // at 1.0.
      if(this.notes[this.lastNote].positionY + 0.25F < 1.0F) {
         // This loops, so a long frame that moved the notes far can add several rows at once;
         // lastNote < 50 stops at the last pool slot.
         while(this.lastNote < 50 && this.notes[this.lastNote].positionY + 0.25F < 1.0F) {
            this.lastNote = 1 + this.lastNote;
            float lane = -0.75F + this.random.nextInt(4) * 0.5F;
            float laneX = lane * this.noteSize;
            // Rows are stacked 0.5 apart: a newest row at 0.7 gives a new row at 1.2. This matches
            // the ±0.25 hit band, so the bands of two rows never overlap.
            float rowY = this.notes[this.lastNote - 1].positionY + 0.25F + 0.25F;
            this.notes[this.lastNote].spawn(60 + this.random.nextInt(3), laneX, rowY);
            int end = this.lastNote + (1 + this.random.nextInt(3));
            if(end > 51) {
               end = 51;
            }

            int next = 1 + this.lastNote;
            while(next < end) {
               float candidateLane = -0.75F + this.random.nextInt(4) * 0.5F;
               float candidateX = candidateLane * this.noteSize;
               boolean overlaps = false;

               for(int other = this.lastNote; other < next; other++) {
                  if(candidateX > this.notes[other].positionX - this.notes[other].halfSize * 0.5F && candidateX < this.notes[other].halfSize * 0.5F + this.notes[other].positionX) {
                     overlaps = true;
                  }
               }

               if(!overlaps) {
                  this.notes[next].spawn(60 + this.random.nextInt(3), candidateX, rowY);
                  next++;
               }
            }

            this.lastNote = end - 1;
         }
      }

      int first = this.firstActive;
      // firstActive stops at 50, and reaching it is what ends the round.
      if(first < 50) {
         // A note leaves the window once its top edge is below -1, that is, once its centre is
         // below -1.25.
         if(this.notes[first].positionY + 0.25F < -1.0F) {
            while(this.firstActive < 50 && this.notes[this.firstActive].positionY + 0.25F < -1.0F) {
               this.firstActive = 1 + this.firstActive;
            }
         }
      } else {
         // All notes have passed: once the particles are gone, store the counters and leave.
         Hud hud = this.hud;
         // Waiting for the particles means every hit is counted before the totals are stored;
         // until then this branch runs again each frame.
         if(hud.particleCount < 1) {
            int heartCount = hud.heartCount;
            SharedPreferences.Editor heartEditor = hud.preferenceStore.prefs.edit();
            heartEditor.putInt("heartValue", heartCount);
            heartEditor.commit();
            int musicCount = hud.musicCount;
            SharedPreferences.Editor musicEditor = hud.preferenceStore.prefs.edit();
            musicEditor.putInt("musicValue", musicCount);
            musicEditor.commit();
            int diamondCount = hud.diamondCount;
            SharedPreferences.Editor diamondEditor = hud.preferenceStore.prefs.edit();
            diamondEditor.putInt("diamondValue", diamondCount);
            diamondEditor.commit();
            // toggleState switches to state 0 and calls its onEnter; the rest of this frame still
            // moves and draws the notes.
            this.screen.toggleState();
            SoundManager audio = this.context.audio;
            if(audio.music != null) {
               if(audio.music.isPlaying()) {
                  audio.music.stop();
               }

               audio.music.release();
               // Nulling the field keeps the next onEnter from releasing this player again.
               audio.music = null;
            }
         }
      }

      int index = this.firstActive;

      while(index < 1 + this.lastNote) {
         Note note = this.notes[index];
         // Every note in the window falls, hit or not, at 1.85 per unit of deltaTime; a row
         // spawned at 1.25 retires at -1.25 after about 1.35.
         note.positionY = -1.85F * deltaTime + note.positionY;
         if(note.active > 0) {
            // matrix is shared scratch, so it is reloaded from baseMatrix before each note's
            // transforms; otherwise the translations would pile up.
            System.arraycopy(note.baseMatrix, 0, note.matrix, 0, 16);
            Matrix.translateM(note.matrix, 0, note.positionX, note.positionY, -10.0F);
            Matrix.scaleM(note.matrix, 0, note.halfSize, 0.5F, 1.0F);
            note.renderer.drawTile(0, note.type, 4, note.matrix);
         }

         index++;
      }

      this.grid.draw();
      Hud hud = this.hud;
      if(hud.ringsVisible > 0) {
         System.arraycopy(hud.baseMatrix, 0, hud.matrix, 0, 16);
         Matrix.translateM(hud.matrix, 0, hud.leftPos[0], hud.leftPos[1], 0.0F);
         // Ring tiles 9, 10 and 11 are the indices particles carry, so a particle looks like the
         // counter it flies to.
         hud.renderer.drawBuffer(hud.smallRingBuffer, 9, 3, hud.matrix);
         System.arraycopy(hud.baseMatrix, 0, hud.matrix, 0, 16);
         Matrix.translateM(hud.matrix, 0, hud.centerPos[0], hud.centerPos[1], 0.0F);
         hud.renderer.drawBuffer(hud.smallRingBuffer, 10, 3, hud.matrix);
         System.arraycopy(hud.baseMatrix, 0, hud.matrix, 0, 16);
         Matrix.translateM(hud.matrix, 0, hud.rightPos[0], hud.rightPos[1], 0.0F);
         hud.renderer.drawBuffer(hud.smallRingBuffer, 11, 3, hud.matrix);
         hud.heartLabel.draw(hud.baseMatrix);
         hud.musicLabel.draw(hud.baseMatrix);
         hud.diamondLabel.draw(hud.baseMatrix);
      }

      for(int particle = 0; particle < hud.particleCount; particle++) {
         float[] life = hud.particleLife;
         life[particle] = life[particle] - hud.particleDecay[particle] * deltaTime;
         if(hud.particleLife[particle] < 0.0F) {
            // The particle reached its counter: bump it and remove the particle.
            if(hud.particleTypes[particle] < 10) {
               hud.heartCount = 1 + hud.heartCount;
               hud.heartLabel.setText(String.valueOf(hud.heartCount), Palette.white, 0.05F + hud.leftPos[0], hud.leftPos[1], 0.06F, false);
            } else if(hud.particleTypes[particle] < 11) {
               hud.musicCount = 1 + hud.musicCount;
               hud.musicLabel.setText(String.valueOf(hud.musicCount), Palette.white, 0.05F + hud.centerPos[0], hud.centerPos[1], 0.06F, false);
            } else if(hud.particleTypes[particle] < 12) {
               hud.diamondCount = 1 + hud.diamondCount;
               hud.diamondLabel.setText(String.valueOf(hud.diamondCount), Palette.white, 0.05F + hud.rightPos[0], hud.rightPos[1], 0.06F, false);
            }

            // Swap-removal: the last live particle is copied into this slot, and particle-- makes
            // this pass revisit it. Order is not kept, and positions are not copied because they
            // are recomputed before drawing.
            hud.particleCount = -1 + hud.particleCount;
            hud.particleTypes[particle] = hud.particleTypes[hud.particleCount];
            hud.particleFlags[particle] = hud.particleFlags[hud.particleCount];
            hud.particleLife[particle] = hud.particleLife[hud.particleCount];
            hud.particleVelocityX[particle] = hud.particleVelocityX[hud.particleCount];
            hud.particleVelocityY[particle] = hud.particleVelocityY[hud.particleCount];
            hud.particleDecay[particle] = hud.particleDecay[hud.particleCount];
            float[] origins = hud.particleOrigins;
            int target = particle * 2;
            float[] sourceOrigins = hud.particleOrigins;
            int source = hud.particleCount * 2;
            origins[0 + target] = sourceOrigins[0 + source];
            hud.particleOrigins[1 + target] = hud.particleOrigins[1 + source];
            particle--;
         } else {
            float[] positions = hud.particlePositions;
            int offset = particle * 2;
            float travelX = hud.particleLife[particle] * hud.particleVelocityX[particle];
            float[] origins = hud.particleOrigins;
            // Position is origin plus life times the unit velocity, so it equals the touch point
            // at spawn and the counter at life 0.
            positions[0 + offset] = travelX + origins[0 + offset];
            hud.particlePositions[offset + 1] = hud.particleLife[particle] * hud.particleVelocityY[particle] + hud.particleOrigins[offset + 1];
            System.arraycopy(hud.baseMatrix, 0, hud.matrix, 0, 16);
            Matrix.translateM(hud.matrix, 0, hud.particlePositions[offset], hud.particlePositions[offset + 1], 0.0F);
            hud.renderer.drawBuffer(hud.largeRingBuffer, hud.particleTypes[particle], 3, hud.matrix);
         }
      }
   }
}
