/*
 * Loads eight fixed effect clips, and the files found under the piano music asset folder, into one
 * SoundPool of at most 12 streams. Note files are keyed by bare file name. nextNote hands out
 * names from a fixed melody in a loop, and playNotes plays them, so each time sound is switched on
 * the next melody note sounds. The enabled flag is read from shared preferences at construction
 * and written back by setSoundEnabled. Both playback methods do nothing while the flag is false.
 */
package game.input;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import app.render.GameRenderer;

import java.io.IOException;
import java.util.HashMap;

/**
 * Sound effect and music manager
 * Handles sound playback
 */
public class SoundManager {

	public final GameRenderer engine;
	public SoundPool soundPool;
	public int[] effectIds;
	public final HashMap<String, Integer> soundIds = new HashMap<>();
	public final HashMap<String, String> soundPaths = new HashMap<>();

	public MediaPlayer music;
	public final String[] melody;
	public int queueIndex;
	public boolean soundEnabled;

	public SoundManager(GameRenderer engine) {
		this.engine = engine;
		
		// SoundPool.Builder and AudioAttributes need API 21; older devices fall back to the
		// constructor on the music stream.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();

			soundPool = new SoundPool.Builder()
				.setAudioAttributes(audioAttributes)
				.setMaxStreams(12)
				.build();
		} else {
			soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
		}
		
		final Context context = engine.activity;

		// Slots 0 to 7 are the ids playEffect accepts; if one openFd throws, the loads after it
		// are skipped and their slots stay 0.
		effectIds = new int[8];
		try {
			effectIds[0] = soundPool.load(context.getAssets().openFd("audio/sound/button1.mp3"), 1);
			effectIds[1] = soundPool.load(context.getAssets().openFd("audio/sound/add.mp3"), 1);
			effectIds[2] = soundPool.load(context.getAssets().openFd("audio/sound/Diamond.mp3"), 1);
			effectIds[3] = soundPool.load(context.getAssets().openFd("audio/sound/fail_tiles.mp3"), 1);
			effectIds[4] = soundPool.load(context.getAssets().openFd("audio/sound/FailPage.mp3"), 1);
			effectIds[5] = soundPool.load(context.getAssets().openFd("audio/sound/Musiclist.mp3"), 1);
			effectIds[6] = soundPool.load(context.getAssets().openFd("audio/sound/NewBest.mp3"), 1);
			effectIds[7] = soundPool.load(context.getAssets().openFd("audio/sound/UpgradePage.mp3"), 1);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// soundPaths maps full asset path to file name, so a note is stored under a key such as
		// "c2.mp3", the form playNotes builds; try-with-resources closes each descriptor after its
		// load call.
		loadSounds(context, "audio/music/piano");
		for (String path : soundPaths.keySet()) {
			try (AssetFileDescriptor descriptor = context.getAssets().openFd(path)) {
				soundIds.put(soundPaths.get(path), soundPool.load(descriptor, 1));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		melody = new String[]{
			"c2", "c2", "g2", "g2", "a2", "a2", "g2",
			"f2", "f2", "e2", "e2", "d2", "d2", "c2"
		};
		// Defaults to false, so sound stays off until it is enabled once.
		soundEnabled = engine.resources.prefs.getBoolean("sound", false);
	}

	/**
	 * Writes the same value to both the "sound" and "music" keys with synchronous commits; turning
	 * sound on also plays the next melody note as audible feedback.
	 */
	public void setSoundEnabled(boolean flag) {
		soundEnabled = flag;
		if (soundEnabled) {
			SharedPreferences.Editor editor = engine.resources.prefs.edit();
			editor.putBoolean("sound", true);
			editor.commit();
			editor = engine.resources.prefs.edit();
			editor.putBoolean("music", true);
			editor.commit();
			playNotes(nextNote());
		} else {
			SharedPreferences.Editor editor = engine.resources.prefs.edit();
			editor.putBoolean("sound", false);
			editor.commit();
			editor = engine.resources.prefs.edit();
			editor.putBoolean("music", false);
			editor.commit();
		}
	}

	/**
	 * Returns the current note and then advances; with 14 notes, index 13 returns "c2" and wraps
	 * the index to 0.
	 */
	public String nextNote() {
		String note = melody[queueIndex++];
		if (queueIndex > melody.length - 1) {
			queueIndex = 0;
		}
		return note;
	}

	// Loads sound file paths from the assets directory
	public final boolean loadSounds(Context context, String parentPath) {
		// AssetManager.list gives an empty array for a plain file, so a leaf returns true and the
		// caller records it, while folders return false and are not recorded; a listing error also
		// returns false, so that path is skipped.
		try {
			String[] list = context.getAssets().list(parentPath);
			if (list.length > 0) {
				for (String file : list)
					if (loadSounds(context, parentPath + "/" + file))
						soundPaths.put(parentPath + "/" + file, file);
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	// Plays each dot-separated note of the given string
	public void playNotes(String melody) {
		// Splits the string on '.' and plays each piece as name + ".mp3"; "c2.e2" plays c2.mp3
		// inside the loop and e2.mp3 after it. Each name must be a loaded key, since the Integer
		// looked up is unboxed.
		if (soundEnabled && melody != "") {
			String note = "";
			for (int i = 0; i < melody.length(); i++) {
				if (melody.charAt(i) != '.') {
					note += melody.charAt(i);
				} else {
					// Full left and right volume, priority 1, no looping, normal playback rate.
					soundPool.play(soundIds.get(note + ".mp3"), 1, 1, 1, 0, 1);
					note = "";
				}
			}
			soundPool.play(soundIds.get(note + ".mp3"), 1, 1, 1, 0, 1);
		}
	}

	// Plays a sound effect
	public void playEffect(int id) {
		if (soundEnabled) {
			// id must lie in 0 to 7, the range of effectIds.
			soundPool.play(effectIds[id], 1, 1, 1, 0, 1);
		}
	}
}
