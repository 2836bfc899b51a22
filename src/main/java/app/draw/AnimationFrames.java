package app.draw;

/**
 * Plain data holder with no behavior.
 */
public class AnimationFrames {
   public float speed;
   public float[] timings;
   public int frameCount;
   public int currentFrame;
   public String[] texts;
}
