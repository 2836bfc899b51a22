/*
 * Loads song data from app assets and keeps player progress in SharedPreferences. The constructor
 * first runs loadData, which builds a character substitution map from one asset, reads an info
 * table through it and decodes a list of song asset names. It then parses a CSV song list and,
 * when the stored level is below 1, seeds default preferences and the first song. getSongText
 * later combines the map, the songs list and the stored songId, and the remaining getters and
 * setters wrap prefs with synchronous commits.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.gl.GlUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SongDatabase {
    public final Context context;
    public final String[] allSong;
    public final int[] allMode;
    public final boolean[] allUnlockSong;
    public final SharedPreferences prefs;
    public int lastScore;
    /**
     * Maps an asset character to the character it is replaced with; built in loadData and read by
     * fileData and getSongText.
     */
    public HashMap<Character, Character> map;
    /**
     * Rows of song.csv, each a list of its fields in order.
     */
    public final List<List<String>> list;
    /**
     * Asset names under song/, indexed by the numeric songId preference.
     */
    public List<String> songs;
    public List<List<String>> infoTable;

    public SongDatabase(Context context, String[] allSong, int[] allMode, boolean[] allUnlockSong, SharedPreferences prefs) {
        this.context = context;
        this.allSong = allSong;
        this.allMode = allMode;
        this.allUnlockSong = allUnlockSong;
        this.prefs = prefs;

        // A failure here is only printed, so construction goes on and the CSV is still read.
        try {
            loadData();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<List<String>> data = new ArrayList<>();
        try {
            InputStream is = context.getAssets().open("database/song.csv");
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);

            // Split each line into comma separated fields; "" inside quotes is an escaped quote.
            String line;
            while ((line = reader.readLine()) != null) {
                List<String> rowData = new ArrayList<>();
                boolean isOdd = false;
                // No quote yet: -2 keeps a quote at position 0 or 1 from reading as a pair.
                int lastQuote = -2;
                String word = "";
                for (int j = 0; j < line.length(); j++) {
                    if (line.charAt(j) == '"') {
                        isOdd = !isOdd;
                        if (isOdd && j == lastQuote + 1) {
                            word += '"';
                        }
                        lastQuote = j;
                    } else if (line.charAt(j) == ',') {
                        if (isOdd) {
                            word += line.charAt(j);
                        } else {
                            // A comma outside quotes closes the field, so "a,,b" gives three
                            // fields with an empty middle one.
                            rowData.add(word);
                            word = "";
                        }
                    } else {
                        word += line.charAt(j);
                    }
                }
                // The last field is always added, so an empty line becomes a row holding one empty
                // string.
                rowData.add(word);
                data.add(rowData);
            }

            // And close the file.
            reader.close();
        } catch (FileNotFoundException e) {
            System.out.println("Unable to open file '" + "database/song.csv" + "'");
        } catch (IOException e) {
            System.out.println("Error reading file '" + "database/song.csv" + "'");
        }
        // If song.csv cannot be read, the rows parsed before the failure are kept, and this may be
        // none.
        list = data;
        // A missing level reads as 0, so these defaults are written only on first run or after
        // level was cleared.
        if (prefs.getInt("level", 0) < 1) {
            SharedPreferences.Editor editor5 = prefs.edit();

            editor5.putBoolean("sound", true);

            editor5.commit();
            SharedPreferences.Editor editor6 = prefs.edit();

            editor6.putBoolean("music", true);

            editor6.commit();
            SharedPreferences.Editor editor7 = prefs.edit();

            editor7.putInt("level", 1);

            editor7.commit();
            SharedPreferences.Editor editor8 = prefs.edit();

            editor8.putInt("maxLevel", 141);

            editor8.commit();
            SharedPreferences.Editor editor9 = prefs.edit();

            editor9.putFloat("barValue", 0);

            editor9.commit();
            SharedPreferences.Editor editor10 = prefs.edit();

            editor10.putFloat("barMaxValue", 90);

            editor10.commit();

            // Row 1 supplies the starting song id (field 0) and name (field 1); this needs at
            // least two rows in song.csv.
            String songId = list.get(1).get(0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("songId", songId);
            editor.commit();
            String currentSong = list.get(1).get(1);
            SharedPreferences.Editor editor1 = prefs.edit();
            editor1.putString("currentSong", currentSong);
            editor1.commit();
        }
    }

    /**
     * Must run before fileData and getSongText, since both translate characters through map.
     */
    public final void loadData() throws IOException {
        int start;
        String path;
        path = GlUtils.readAssetText(context, "song/mfe");
        map = new HashMap<>();
        // each entry: source char, skip count, padding, target char
        for (int i = path.charAt(0) + 1; i < path.length(); ) {
            char k = path.charAt(i);
            // The character after the key pads by its code mod 10: a code of 52 gives 2, so the
            // value sits at i+4.
            int valueIndex = i + 1 + path.charAt(i + 1) % 10 + 1;
            char v = path.charAt(valueIndex);
            // Stored as value to key, so a lookup turns a character read from an asset into its
            // replacement.
            map.put(v, k);
            i = valueIndex + 1 + path.charAt(valueIndex + 1) % 10 + 1;
        }
        this.infoTable = fileData(context, "database/inforList");
        // The package name must equal field 1 of row 0 of the info table. Otherwise the map is
        // emptied, and fileData and getSongText then keep characters as read.
        if (context.getPackageName().equals(infoTable.get(0).get(1))) {
            songs = new ArrayList<>();
        } else {
            map.clear();
        }
        path = GlUtils.readAssetText(context, "song/vxn");
        char chunkSize;
        // The first character of the asset, translated if the map holds it, gives the name length
        // as its code value.
        if (map.get(path.charAt(0)) != null) {
            chunkSize = map.get(path.charAt(0));
        } else {
            chunkSize = path.charAt(0);
        }
        start = 1;
        String word = "";
        for (int i = start; i < path.length(); ++i) {
            word += map.get(path.charAt(i));
            // With a chunk size of 8, names close at i = 8, 16 and so on. Each 8 translated
            // characters form one name, and a shorter tail is dropped.
            if ((i - 1) % chunkSize == chunkSize - 1) {
                songs.add(word);
                word = "";
            }
        }
    }

    /**
     * Reads the whole asset one character at a time and translates each before testing it, so
     * quotes, commas and line breaks are matched after translation. Quotes toggle quoted mode and
     * are dropped, with no doubled-quote escape.
     */
    private List<List<String>> fileData(Context context, String fileName) {
        List<List<String>> list = new ArrayList<>();
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(context.getAssets().open(fileName), Charset.forName("UTF-8"));
            BufferedReader reader = new BufferedReader(inputStreamReader);
            try {
                boolean isOdd = false;
                int i;
                List<String> k = new ArrayList<>();
                String word = "";
                while ((i = reader.read()) != -1) {
                    char c = (char) i;
                    if (map.get(c) != null) {
                        c = map.get(c);
                    }
                    if (c == '"') {
                        isOdd = !isOdd;
                        continue;
                    }
                    if (c == ',') {
                        if (isOdd) {
                            word += c;
                        } else {
                            k.add(word);
                            word = "";
                        }
                        continue;
                    }
                    // A row closes on CR or LF only when the current field is non-empty, so blank
                    // lines and CRLF pairs add no rows. A final line with no line break after it
                    // is not added.
                    if (c == '\n' || c == '\r') {
                        if (word.length() > 0) {
                            k.add(word);
                            word = "";
                            isOdd = false;
                            list.add(k);
                            k = new ArrayList<>();
                        }
                        continue;
                    }
                    word += c;
                }
            } finally {
                reader.close();
            }
        } catch (FileNotFoundException e) {
            System.out.println("Unable to open file '" + fileName + "'");
        } catch (IOException e) {
            System.out.println("Error reading file '" + fileName + "'");
        }
        return list;
    }

    public String getSongText() {
        String path = "song/";
        // Throws if songId was never stored, because parseInt gets null; the constructor stores it
        // on first run.
        path += songs.get(Integer.parseInt(prefs.getString("songId", null)));
        String word = GlUtils.readAssetText(context, path);
        String songText = "";
        // Characters the map does not hold are kept unchanged.
        for (int i = 0; i < word.length(); ++i) {
            Object object = map.get(word.charAt(i));
            if (object != null) {
                songText += map.get(word.charAt(i));
            } else {
                songText += word.charAt(i);
            }
        }
        return songText;
    }

    /**
     * Scores are kept per song under "bestScore" followed by the song name, and default to 0.
     */
    public int getBestScore(String song) {
        return prefs.getInt("bestScore" + song, 0);
    }

    public boolean getFlag(String key) {
        return prefs.getBoolean(key, false);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void setFlag(String key, boolean value) {
        // commit writes synchronously, so the value is on disk before the method returns.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
