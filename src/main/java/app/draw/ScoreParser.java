/*
 * Turns a pair of text scores from a JSON document into per-part frame tracks. load reads the
 * fields, rewrites both scores with normalizeSignature, then cuts the first score at each ',' or
 * ';' into parts. For every part it takes just enough groups of the second score to cover the
 * part's beats and carries any surplus into the next part. It parses both slices with
 * allocateNotes and then parseNotes, and merges the two timelines into one AnimationFrames in
 * tracks. Durations are letters worth powers of two (Q=128 down to X=1, or H to O inside
 * brackets), and timings are finally divided by baseBeats.
 */
package app.draw;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreParser {

	/**
	 * Divisor applied to every merged timing and track length; read from the JSON field baseBeats.
	 */
	public float baseBeats;
	/**
	 * Number of ',' or ';' separators in the normalized first score, which is also how many
	 * leading entries of tracks are current.
	 */
	public int partCount;
	/**
	 * load replaces this array only when it is null or too short, so entries beyond partCount may
	 * hold results of an earlier load.
	 */
	public AnimationFrames[] tracks;
	/**
	 * Index 0 sets the part boundaries; index 1 is sliced to fit them.
	 */
	public final String[] scores = new String[2];
	public final String[] instruments = new String[2];
	public final String[] alternatives = new String[2];

	/**
	 * Rewrites digit-prefixed markers. A digit followed by '<...>' is replaced by the bracket's
	 * content: as-is when it holds no separator, or as a '(' text ')' '[' duration ']' summary
	 * when it holds two or more. A digit followed by another digit is dropped, and one followed by
	 * anything else is kept. Example: "2<aV,bW,>" becomes "(a~b)[MN]", since V+W is 4+2=6, written
	 * as M(4) and N(2).
	 */
	public final String normalizeSignature(String input) {
		int i = 0;
		String result = "";

		while (i < input.length()) {

			//Potential trigger: a digit
			if (input.charAt(i) > '/' && input.charAt(i) < ':') {
				int next = i + 1;
				if (next < input.length()) {

					//A digit directly followed by another digit is dropped
					if (input.charAt(next) <= '/' || input.charAt(next) >= ':') {

						//Conditional trigger
						if (input.charAt(next) == '<') {
							// headCount is one more than the number of separators inside the
							// brackets, so 1 means none and 3 or more means at least two groups.
							int headCount = 1;
							String match = "";

							// Collects everything after '<' up to the first '>'; setting pullIndex
							// to the length ends the loop.
							for (int pullIndex = next + 1; pullIndex < input.length(); pullIndex++) {
								if (input.charAt(pullIndex) != '>') {
									match = match + input.charAt(pullIndex);
									if (input.charAt(pullIndex) == ',' || input.charAt(pullIndex) == ';') {
										headCount++;
									}
								}

								else {
									pullIndex = input.length();
								}
							}

							//Remove base
							if (headCount != 2) {
								// With exactly one separator nothing is written and next stays at
								// i + 1, so the digit is dropped and the '<' text is copied
								// unchanged by later passes; otherwise next jumps past the closing
								// '>'.
								next += match.length() + 2;
								StringBuilder tempResult;
								if (headCount < 2) {
									tempResult = new StringBuilder();
									tempResult.append(result);
									tempResult.append(match);
								}

								//Split string
								else {
									tempResult = new StringBuilder(result);
									// numArgs totals the durations of all groups, while args keeps
									// the non-duration characters, with '~' between groups that
									// had any.
									int numArgs = 0;
									int l = 0;
									String args = "";

									for (int k = 0; k < match.length(); k++) {
										if (match.charAt(k) == 'Q') {
											numArgs += 128;
										}
										else if (match.charAt(k) == 'R') {
											numArgs += 64;
										}
										else if (match.charAt(k) == 'S') {
											numArgs += 32;
										}
										else if (match.charAt(k) == 'T') {
											numArgs += 16;
										}
										else if (match.charAt(k) == 'U') {
											numArgs += 8;
										}
										else if (match.charAt(k) == 'V') {
											numArgs += 4;
										}
										else if (match.charAt(k) == 'W') {
											numArgs += 2;
										}
										else if (match.charAt(k) == 'X') {
											numArgs++;
										}

										else if (match.charAt(k) == '[') {
											// Tuplet durations use H to O with the same weights as
											// Q to X, so both add into the one total.
											k++;
											while (match.charAt(k) != ']') {
												if (match.charAt(k) == 'H') {
													numArgs += 128;
												}

												if (match.charAt(k) == 'I') {
													numArgs += 64;
												}

												if (match.charAt(k) == 'J') {
													numArgs += 32;
												}

												if (match.charAt(k) == 'K') {
													numArgs += 16;
												}

												if (match.charAt(k) == 'L') {
													numArgs += 8;
												}

												if (match.charAt(k) == 'M') {
													numArgs += 4;
												}

												if (match.charAt(k) == 'N') {
													numArgs += 2;
												}

												if (match.charAt(k) == 'O') {
													numArgs++;
												}
												k++;
											}
										}

										else if (match.charAt(k) == '{') {
											// Annotations in braces are skipped whole and add
											// neither duration nor text.
											do {
												k++;
											} while (match.charAt(k) != '}');
										}

										else if (match.charAt(k) == ',' || match.charAt(k) == ';') {
											// l counts characters added since the last '~', so
											// groups without text add no extra separator.
											if (l > 0) {
												args = args + "~";
												l = 0;
											}
										}

										else if (match.charAt(k) != '(' && match.charAt(k) != ')') {
											args = args + match.charAt(k);
											l++;
										}
									}

									// args is empty when the groups hold only durations.
									int last = args.length() - 1;
									// Drops the separator left by the final group so the list ends
									// with text.
									if (last > -1 && args.charAt(last) == '~') {
										args = args.substring(0, last);
									}

									match = "(" + args + ")[";

									/*arg2: 128-64-32-16-8-4-2-1 */ int arg2n = numArgs / 128;
									if (arg2n > 0) {
										for (int n = 0; n < arg2n; n++) {
											match = match + "H";
										}
										numArgs = numArgs % 128;
									}

									arg2n = numArgs / 64;
									if (arg2n > 0) {
										match = match + "I";
										numArgs = numArgs - 64;
									}

									arg2n = numArgs / 32;
									if (arg2n > 0) {
										match = match + "J";
										numArgs = numArgs - 32;
									}

									arg2n = numArgs / 16;
									if (arg2n > 0) {
										match = match + "K";
										numArgs = numArgs - 16;
									}

									arg2n = numArgs / 8;
									if (arg2n > 0) {
										match = match + "L";
										numArgs = numArgs - 8;
									}

									arg2n = numArgs / 4;
									if (arg2n > 0) {
										match = match + "M";
										numArgs = numArgs - 4;
									}

									arg2n = numArgs / 2;
									if (arg2n > 0) {
										match = match + "N";
										numArgs = numArgs - 2;
									}

									if (numArgs > 0) {
										match = match + "O";
									}

									//Append
									tempResult.append(match + "]");
								}
								result = tempResult.toString();
							}
						}

						else {
							// A digit followed by a non-digit other than '<' is kept, and i = next
							// then moves on to that character.
							result = result + input.charAt(i);
						}
					}
					// When the next character is a digit, nothing is written for the current one,
					// so it is skipped.
					i = next;
				}
				continue;
			}

			//Append unmatched
			result = result + input.charAt(i);
			i++;
		}

		return result;
	}

	/**
	 * Reads one score document into the fields and rebuilds tracks up to partCount; the scratch
	 * layers are sized by allocateNotes before each parseNotes call, which relies on that sizing.
	 */
	public void load(String input) {
		JSONObject jsonObject;
		try {
			// A NumberFormatException from id or baseBeats is not a JSONException, so it is not
			// caught below and leaves this method.
			jsonObject = new JSONObject(input);
			//Only validated, the value is not kept
			Integer.parseInt(jsonObject.optString("id").toString());
			baseBeats = Float.parseFloat(jsonObject.optString("baseBeats").toString());
			try {
				//Only validated, the value is not kept
				Integer.parseInt(jsonObject.optString("bpm").toString());
			}

			catch (Exception e) {

			}

			//Score
			JSONArray jsonScores = jsonObject.optJSONArray("scores");
			// optString gives an empty string for a missing index, so a one-element array leaves
			// the second score empty.
			scores[0] = jsonScores.optString(0).toString();
			scores[1] = jsonScores.optString(1).toString();

			//Instruments
			JSONArray jsonInstruments = jsonObject.optJSONArray("instruments");
			// Instruments and alternatives are optional; when absent, the values from an earlier
			// load stay.
			if (jsonInstruments != null) {
				instruments[0] = jsonInstruments.optString(0).toString();
				instruments[1] = jsonInstruments.optString(1).toString();
			}

			//Alternatives
			JSONArray jsonAlt = jsonObject.optJSONArray("alternatives");
			if (jsonAlt != null) {
				alternatives[0] = jsonAlt.optString(0).toString();
				alternatives[1] = jsonAlt.optString(1).toString();
			}
		}

		catch (JSONException je) {
			je.printStackTrace();
		}

		//Resolve syntax
		scores[0] = normalizeSignature(scores[0]);
		scores[1] = normalizeSignature(scores[1]);

		// Each part of the first score ends in ',' or ';', so the separator count is the part
		// count; text after the last separator forms no part.
		int numParts = 0;
		for (int k = 0; k < scores[0].length(); k++) {
			if (scores[0].charAt(k) == ',' || scores[0].charAt(k) == ';') {
				numParts++;
			}
		}
		partCount = numParts;

		//Resize track
		if (tracks == null || partCount > tracks.length) {
			tracks = new AnimationFrames[partCount];
			for (int iii = 0; iii < partCount; iii++) {
				tracks[iii] = new AnimationFrames();
			}
		}

		//Read positions in both scores
		int n = 0;
		// n and m are read positions in the first and second score, and both persist across parts.
		int m = 0;
		//Beats of the second score carried past the current part
		int k = 0;

		//Score and iterate
		String firstScore = scores[0];
		String secondScore = scores[1];

		// Scratch layers reused for every part; allocateNotes only grows their arrays.
		AnimationFrames layer0 = new AnimationFrames();
		AnimationFrames layer1 = new AnimationFrames();

		//Compositor
		String out[] = new String[2];
		for (int i = 0; i < partCount; i++) {
			//Cut the next part of the first score
			out[0] = "";
			// Copies characters up to the separator, which is then appended too, so each slice
			// ends with exactly one separator.
			while (firstScore.charAt(n) != ',' && firstScore.charAt(n) != ';') {
				out[0] = out[0] + firstScore.charAt(n);
				n++;
			}
			out[0] = out[0] + firstScore.charAt(n);
			n++;

			// After parsing, layer0.length is the part's total beats, which bounds how much of the
			// second score is taken.
			allocateNotes(out[0], layer0);
			parseNotes(out[0], layer0);

			//Pull frame
			if (m < secondScore.length() && k < layer0.length) {
				//Carried beats open the part with a matching duration symbol
				if (k > 0) {
					// A carry opens the slice with one duration symbol, the largest power of two
					// not above the carry. Example: a carry of 5 gives "V," worth 4.
					if (k < 2) {
						out[1] = "X,";
					}
					else if (k < 4) {
						out[1] = "W,";
					}
					else if (k < 8) {
						out[1] = "V,";
					}
					else if (k < 16) {
						out[1] = "U,";
					}
					else if (k < 32) {
						out[1] = "T,";
					}
					else if (k < 64) {
						out[1] = "S,";
					}
					else if (k < 128) {
						out[1] = "R,";
					}
					else {
						out[1] = "Q,";
					}
				}
				else {
					out[1] = "";
				}

				//Seek next
				while (m < secondScore.length() && k < layer0.length) {
					//Copy one group up to and including its separator
					while (true) {
						// Groups are copied whole, so a slice can overrun the part; the overrun
						// becomes the next carry.
						out[1] += secondScore.charAt(m);

						if (secondScore.charAt(m) == ',' || secondScore.charAt(m) == ';') {
							m++;
							break;
						}

						//Uppercase match
						if (secondScore.charAt(m) == 'Q') {
							k = k + 128;
						}
						else if (secondScore.charAt(m) == 'R') {
							k = k + 64;
						}
						else if (secondScore.charAt(m) == 'S') {
							k = k + 32;
						}
						else if (secondScore.charAt(m) == 'T') {
							k = k + 16;
						}
						else if (secondScore.charAt(m) == 'U') {
							k = k + 8;
						}
						else if (secondScore.charAt(m) == 'V') {
							k = k + 4;
						}
						else if (secondScore.charAt(m) == 'W') {
							k = k + 2;
						}
						else if (secondScore.charAt(m) == 'X') {
							k++;
						}
						//Tuplet match
						else if (secondScore.charAt(m) == '[') {
							// Steps past the '[' already copied; the inner loop copies through ']'
							// and the m++ below steps past it.
							m++;
							while (true) {
								out[1] += secondScore.charAt(m);
								if (secondScore.charAt(m) == ']') {
									break;
								}
								if (secondScore.charAt(m) == 'H') {
									k = k + 128;
								}
								else if (secondScore.charAt(m) == 'I') {
									k = k + 64;
								}
								else if (secondScore.charAt(m) == 'J') {
									k = k + 32;
								}
								else if (secondScore.charAt(m) == 'K') {
									k = k + 16;
								}
								else if (secondScore.charAt(m) == 'L') {
									k = k + 8;
								}
								else if (secondScore.charAt(m) == 'M') {
									k = k + 4;
								}
								else if (secondScore.charAt(m) == 'N') {
									k = k + 2;
								}
								else if (secondScore.charAt(m) == 'O') {
									k++;
								}
								m++;
							}
						}

						m++;
						// At the end of the second score a ';' closes the unterminated group, and
						// m is pushed past the length so no later part reads from it.
						if (m >= secondScore.length()) {
							out[1] += ";";
							m++;
							break;
						}
					}
				}
			}

			//Return nothing
			else {
				// When the second score is used up or the carry already covers the part, the slice
				// is a single empty frame of zero beats.
				out[1] = ",";
			}

			//Figure length
			k = (int)(k - layer0.length);
			// k now holds the second score's beats beyond this part. Example: layer0.length 8 with
			// copied groups V (4) and U (8) gives k = 12 - 8 = 4, carried into the next part.
			allocateNotes(out[1], layer1);
			parseNotes(out[1], layer1);

			//Merge layer1 into tracks[i]
			AnimationFrames dest = tracks[i];

			String texts1[] = layer0.texts;
			String texts2[] = layer1.texts;
			float times1[] = layer0.timings;
			float times2[] = layer1.timings;
			int frames1 = layer0.noteCount;
			int frames2 = layer1.noteCount;

			// This first pass counts merged frames. Both cumulative end times advance in step, and
			// every advance of either track, or of both when equal, opens one frame. The first
			// step always advances both, since both windows start at 0.
			float window1 = 0;
			float window2 = 0;
			int res = 0;
			int seen1 = 0;
			int seen2 = 0;
			//Pick actual times
			while (seen1 < frames1 && seen2 < frames2) {
				if (window1 < window2) {
					window1 += times1[seen1];
					seen1++;
				}
				else if (window1 > window2) {
					window2 += times2[seen2];
					seen2++;
				}
				else {
					window1 += times1[seen1];
					window2 += times2[seen2];
					seen1++;
					seen2++;
				}
				res++;
			}
			// Frames left on one track after the other ends each become a frame of their own.
			if (seen1 < frames1) {
				res += frames1 - seen1;
			}
			else {
				res += frames2 - seen2;
			}

			//Resize layers
			if (dest.texts == null || res > dest.texts.length) {
				// The arrays are only grown; noteCount, not the array length, bounds this track's
				// frames.
				dest.texts = new String[res];
				dest.timings = new float[res];
			}

			dest.noteCount = res;
			dest.length = layer0.length;
			String texts0[] = dest.texts;
			float times0[] = dest.timings;

			//Merge levels
			if (texts1[0] == "") {
				// Both first frames start at time 0 and are joined with '.', leaving out an empty
				// side.
				texts0[0] = texts2[0];
			}
			else if (texts2[0] == "") {
				texts0[0] = texts1[0];
			}
			else {
				texts0[0] = texts1[0] + "." + texts2[0];
			}

			// window1 and window2 are the end times of the latest frame taken from each track;
			// frameTimer0 is where the next merged frame starts.
			window1 = times1[0];
			window2 = times2[0];

			//Source timing
			if (window1 < window2) {
				// The first merged frame lasts until whichever track's first frame ends sooner.
				times0[0] = times1[0];
			}
			else {
				times0[0] = times2[0];
			}

			float frameTimer0 = times0[0];

			// In the second pass each merged frame runs from frameTimer0 to the earlier of the two
			// end times. Example: layer0 timings 4,4 and layer1 timings 2,6 give merged timings 2,
			// 2 and 4, with layer1's second text over 2 to 4 and layer0's second text over 4 to 8.
			int i0 = 1;

			//Tracking
			int track1 = 1;
			int track2 = 1;

			//Not both out of bounds
			for (; track1 < frames1 && track2 < frames2; i0++) {
				//Incorporate track1
				if (window1 < window2) {
					texts0[i0] = texts1[track1];
					window1 += times1[track1];
					if (window1 < window2) {
						times0[i0] = window1 - frameTimer0;
						frameTimer0 = window1;
					}

					else {
						times0[i0] = window2 - frameTimer0;
						frameTimer0 = window2;
					}
					track1++;
				}

				else if (window1 > window2) {
					texts0[i0] = texts2[track2];
					times0[i0] = times2[track2];
					window2 += times2[track2];
					if (window1 < window2) {
						times0[i0] = window1 - frameTimer0;
						frameTimer0 = window1;
					}

					else {
						times0[i0] = window2 - frameTimer0;
						frameTimer0 = window2;
					}
					track2++;
				}

				else {
					// Boundaries that coincide produce one frame with both texts joined.
					if (texts1[track1] == "") {
						texts0[i0] = texts2[track2];
					}

					else if (texts2[track2] == "") {
						texts0[i0] = texts1[track1];
					}

					else {
						texts0[i0] = texts1[track1] + "." + texts2[track2];
					}

					window1 += times1[track1];
					window2 += times2[track2];

					if (window1 < window2) {
						times0[i0] = window1 - frameTimer0;
						frameTimer0 = window1;
					}

					else {
						times0[i0] = window2 - frameTimer0;
						frameTimer0 = window2;
					}
					track1++;
					track2++;
				}
			}

			//Finish dangling out-of-bounds case
			if (track1 < frames1) {
				// The remaining frames of the longer track keep their own durations.
				while (i0 < res) {
					texts0[i0] = texts1[track1];
					times0[i0] = times1[track1];
					i0++;
					track1++;
				}
			}

			else {
				while (i0 < res) {
					texts0[i0] = texts2[track2];
					times0[i0] = times2[track2];
					i0++;
					track2++;
				}
			}

			// Length and timings are converted from beats to baseBeats units. Example: 16 beats
			// with baseBeats 4 gives a length of 4.
			dest.length = dest.length / baseBeats;
			dest.kind = -1;
			for (int dd = 0; dd < dest.noteCount; dd++) {
				dest.timings[dd] = dest.timings[dd] / baseBeats;
				// kind stays -1 only when every frame text is empty.
				if (dest.texts[dd] != "") {
					dest.kind = 0;
				}
			}

			//Compensate length
			if (dest.kind > -1) {
				// Non-empty parts take the first layer's kind from its markers: 0 when there is no
				// marker or '<' is closed by '>', 1 after an unclosed '<', and 2 when '>' comes
				// with no open '<'. Kind 0 has a minimum length of 16 and the others 8.
				dest.kind = layer0.kind;
				if (dest.kind < 1) {
					//Lower bound
					if (dest.length < 16) {
						dest.length = 16;
					}
				}

				else {
					//Lower mid bound
					if (dest.length < 8) {
						dest.length = 8;
					}
				}
			}

			//Import pattern from prev. track
			if (tracks[i].kind < 0) {
				// The first part has no previous track to change.
				if (layer0.kind > 1 && i > 0) {
					// An empty part whose first layer had a lone '>' turns a previous part of kind
					// above 0 into kind 0 with double length.
					if (tracks[i - 1].kind > 0) {
						tracks[i - 1].kind = 0;
						tracks[i - 1].length *= 2;
					}
				}
			}

			else if (tracks[i].kind > 1) {
				// A closing half with no part before it is treated as one after a rest.
				if (i < 1 || tracks[i - 1].kind < 0) {
					// A lone '>' part at the start, or after an empty part, becomes kind 0 with
					// double length.
					tracks[i].kind = 0;
					tracks[i].length *= 2;
				}
			}

			else {
				// Kind 0 parts longer than 16 after scaling become kind 3; kind 1 parts are left
				// as they are.
				if (tracks[i].kind < 1) {
					if (tracks[i].length > 16) {
						tracks[i].kind = 3;
					}
				}
			}
		}
	}

	/**
	 * Fills a layer from one slice. Text characters go into the current frame, and ',' or ';'
	 * closes a timing group whose beats are shared equally by all frames opened since the previous
	 * group closed. Example: "a~bV," gives frames "a" and "b" with timing 2 each and a length of
	 * 4.
	 */
	public final void parseNotes(String input, AnimationFrames result) {
		float beats = 0;

		//First frame of the group being timed
		int groupStart = 0;
		//Frame currently written
		int frame = 0;

		// kind is reset here and set by the '<' and '>' markers below; load reads it after
		// parsing.
		result.kind = 0;
		result.texts[0] = "";

		result.length = 0;
		for (int k = 0; k < input.length(); k++) {
			if (input.charAt(k) == 'Q') {
				beats = beats + 128;
			}

			else if (input.charAt(k) == 'R') {
				beats = beats + 64;
			}

			else if (input.charAt(k) == 'S') {
				beats = beats + 32;
			}

			else if (input.charAt(k) == 'T') {
				beats = beats + 16;
			}

			else if (input.charAt(k) == 'U') {
				beats = beats + 8;
			}

			else if (input.charAt(k) == 'V') {
				beats = beats + 4;
			}

			else if (input.charAt(k) == 'W') {
				beats = beats + 2;
			}

			else if (input.charAt(k) == 'X') {
				beats++;
			}

			else if (input.charAt(k) == '[') {
				k++;
				while (input.charAt(k) != ']') {
					if (input.charAt(k) == 'H') {
						beats = beats + 128;
					}

					if (input.charAt(k) == 'I') {
						beats = beats + 64;
					}

					if (input.charAt(k) == 'J') {
						beats = beats + 32;
					}

					if (input.charAt(k) == 'K') {
						beats = beats + 16;
					}

					if (input.charAt(k) == 'L') {
						beats = beats + 8;
					}

					if (input.charAt(k) == 'M') {
						beats = beats + 4;
					}

					if (input.charAt(k) == 'N') {
						beats = beats + 2;
					}

					if (input.charAt(k) == 'O') {
						beats++;
					}

					k++;
				}
			}

			else if (input.charAt(k) == '{') {
				k++;
				while (input.charAt(k) != '}') {
					k++;
				}
			}

			//Control structures
			else if (input.charAt(k) == '~' || input.charAt(k) == '@' || input.charAt(k) == '%' || input.charAt(k) == '!' || input.charAt(k) == '$') {
				// Control characters open a new frame inside the same group, so they split its
				// beats without adding any.
				frame++;

				// noteCount, set by allocateNotes, bounds the index, so the frame opened by the
				// final separator is not written.
				if (frame < result.noteCount) {
					result.texts[frame] = "";
				}
			}

			else if (input.charAt(k) == '<') {
				result.kind = 1;
			}

			else if (input.charAt(k) == '>') {
				if (result.kind > 0) {
					result.kind = 0;
				}
				else {
					result.kind = 2;
				}
			}

			//Track times
			else if (input.charAt(k) == ',' || input.charAt(k) == ';') {
				frame++;

				if (frame < result.noteCount) {
					result.texts[frame] = "";
				}
				result.length += beats;
				// frame - groupStart is at least 1 here, since the separator has just advanced
				// frame.
				float window = beats / (frame - groupStart);

				while (groupStart < frame) {
					result.timings[groupStart] = window;
					groupStart++;
				}

				beats = 0;
			}

			else if (input.charAt(k) == '^' || input.charAt(k) == '&') {
				result.texts[frame] += ".";
			}

			else if (input.charAt(k) != '\n' && input.charAt(k) != ' ' && input.charAt(k) != 'Z' && input.charAt(k) != '(' && input.charAt(k) != ')') {
				// Spaces, newlines, 'Z' and parentheses are dropped; any other character not
				// handled above becomes frame text.
				result.texts[frame] += input.charAt(k);
			}
		}
	}

	/**
	 * Counts frames exactly as parseNotes opens them; arrays are reused when large enough, so
	 * entries past noteCount may be stale.
	 */
	public final void allocateNotes(String input, AnimationFrames result) {
		int frames = 0;
		for (int k = 0; k < input.length(); k++) {
			if (input.charAt(k) == ',' || input.charAt(k) == ';') {
				frames++;
			}

			else if (input.charAt(k) == '~' || input.charAt(k) == '@' || input.charAt(k) == '%' || input.charAt(k) == '!' || input.charAt(k) == '$') {
				frames++;
			}
		}

		if (result.texts == null || frames > result.texts.length) {
			result.texts = new String[frames];
			result.timings = new float[frames];
		}

		// Example: "aV,b~cW;" holds one control character and two separators, so noteCount is 3.
		result.noteCount = frames;
	}
}
