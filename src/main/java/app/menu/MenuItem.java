package app.menu;

/**
 * Base for one row of a menu list; offset is the row's vertical position, changed only through
 * reset and scroll.
 */
public abstract class MenuItem {

  public float offset; // scroll offset
  public final float width;
  public final float height;

  public MenuItem(float width, float height) {
    this.width = width;
    this.height = height;
  }

  abstract public void reset(); // set scroll offset to 0

  abstract public void onClick(); // button released

  abstract public void draw();

  abstract public boolean hitTest(float touchX, float touchY);

  abstract public void moveTouch(float touchX, float touchY); // finger gesture

  abstract public void scroll(float y); // increase scroll offset

}
