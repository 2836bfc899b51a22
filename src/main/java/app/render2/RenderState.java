package app.render2;

/**
 * Render state kept by SpriteRenderer; nothing reads or writes it.
 */
public class RenderState {
}
