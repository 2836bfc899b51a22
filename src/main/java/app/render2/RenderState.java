package app.render2;

/**
 * Render state kept by SpriteRenderer; it holds nothing yet.
 */
public class RenderState {
}
