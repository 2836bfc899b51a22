/*
 * Counts points for the current song and stores them. addScore bumps the score and rewrites the
 * label. saveScore copies the score to the database's lastScore, adds it to a stored bar value
 * while level is below maxLevel, and keeps the highest score for each song.
 */
package app.game.stage;

import android.content.SharedPreferences;

import app.color.Palette;
import app.data.SongDatabase;
import app.render.GameRenderer;
import app.render2.SpriteRenderer;
import app.text.glyph.TextRenderer;

public class ScoreKeeper {
   public final GameRenderer context;
   public final SpriteRenderer renderer;
   public final float[] baseMatrix;
   public final TextRenderer scoreLabel;
   public int score;

   public ScoreKeeper(GameRenderer context) {
      this.context = context;
      this.renderer = this.context.matrices;
      this.baseMatrix = this.renderer.tempMatrix;
      this.scoreLabel = new TextRenderer(this.renderer, context.tinyFont);
   }

   public void addScore() {
      this.score = 1 + this.score;
      this.scoreLabel.setText(String.valueOf(this.score), Palette.coral, 0.0F, 0.84F, 0.125F, true);
   }

   public void saveScore() {
      SongDatabase database = this.context.resources;
      database.lastScore = this.score;
      if(database.prefs.getInt("level", 0) < database.prefs.getInt("maxLevel", 0)) {
         // The bar total accumulates across saves, starting from 0 when no value is stored.
         float barValue = database.prefs.getFloat("barValue", 0.0F) + this.score;
         SharedPreferences.Editor barEditor = database.prefs.edit();
         barEditor.putFloat("barValue", barValue);
         barEditor.commit();
      }

      // The best-score key appends the currentSong name; if no name is stored, Java appends
      // "null".
      if(this.score > database.prefs.getInt("bestScore" + database.prefs.getString("currentSong", null), 0)) {
         SharedPreferences.Editor bestEditor = database.prefs.edit();
         bestEditor.putInt("bestScore" + database.prefs.getString("currentSong", null), this.score);
         bestEditor.commit();
      }

   }
}
