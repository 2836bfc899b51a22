/*
 * Passive record of public fields with no logic; unset fields keep Java defaults.
 */
package app.draw;

public class AnimationFrames {
   public float length;
   public float[] timings;
   public int noteCount;
   public int kind;
   public String[] texts;
}
