/*
 * A vertically scrolling list of LevelItem rows, driven by touch events and per-frame drawFrame
 * calls. Only items firstVisible..lastVisible hold valid offsets. updateVisibleRange drops rows
 * that leave the band between upperLimit and lowerLimit, and fills any gap by resetting the
 * neighbouring row and stacking it against its visible neighbour. A touch on an item's button
 * forwards the moves and the release to that item. Otherwise the touch drags scrollPos, and the
 * release starts either a fling (SLIDE) or, past the first or last row, a spring back (ACCELERATE
 * or ACCELERATE_TOP).
 */
package app.menu;

import android.opengl.Matrix;

import app.render.GameRenderer;
import app.data.SongDatabase;
import game.input.SceneLayer;
import app.render2.SpriteRenderer;

import java.util.List;

// list of items which reacts to finger sliding
public class ScrollableMenu implements SceneLayer {

  // state machine
  private static final int CHOOSE_ITEM = 0;
  private static final int DRAG = 1;
  private static final int ACCELERATE = 2;
  private static final int ACCELERATE_TOP = 3;
  private static final int SLIDE = 4;
  /**
   * drawFrame compares state with < rather than ==, so the numeric order of these constants
   * matters.
   */
  public int state;

  public int touchedItem; // item under the finger

  public float scrollPos; // vertical offset of the whole list
  public float dragDistance; // accumulated in drag state
  public float dragTime;

  public final LevelItem[] menuItems;
  public final int itemCount;
  public float velocity; // in slide and bounce states
  public float acceleration;
  /**
   * upperLimit and lowerLimit decide which rows stay visible; topLimit and bottomLimit are where
   * the first row's top and the last row's bottom come to rest.
   */
  public float upperLimit; 
  public float lowerLimit; // above/below visible area

  // visible items and limits
  public int firstVisible;
  public int lastVisible;
  public float topLimit;
  public float bottomLimit;

  public final SpriteRenderer renderer;
  public final float[] projectionMatrix;
  public final float[] modelMatrix; // 4x4 matrix
  public final SongDatabase storage;

  public ScrollableMenu(GameRenderer activity) {
    this.renderer = activity.matrices;
    this.projectionMatrix = renderer.spriteMatrix;
    this.modelMatrix = renderer.mvpMatrix;
    this.storage = activity.resources;

    List<List<String>> rows = storage.list;
    // Five rows per level minus four: maxLevel 1 gives 1 item and maxLevel 2 gives 6; maxLevel
    // must be at least 1 for menuItems[0] to exist.
    itemCount = storage.prefs.getInt("maxLevel", 0) * 5 - 4;

    // create one item per level row
    menuItems = new LevelItem[itemCount];
    // Rows span the panel width at a 4:1 ratio; a panelAspectRatio of 1 gives rows 2 wide and 0.5
    // high.
    float width = 2.0f * renderer.panelAspectRatio;
    float height = width * 128f / 512f;
    for (int i = firstVisible; i < itemCount; i++) {
      // Row i + 1 is used, so the first row of rows is never made into an item; rows needs
      // at least itemCount + 1 rows.
      menuItems[i] = new LevelItem(activity, width, height, rows.get(i + 1));
    }

    // visible area limits
    firstVisible = 0;
    upperLimit = 1f;
    lowerLimit = -1f;
    topLimit = 1f;
    bottomLimit = -0.75f;

    // position the items within the visible range
    menuItems[lastVisible].reset();
    // lastVisible is still 0 here, so item 0 is placed with its top edge on topLimit: offset 0.75
    // for height 0.5.
    menuItems[lastVisible].scroll(
        topLimit - menuItems[lastVisible].height * 0.5f);

    // Keeps stacking rows while the last row's bottom edge is above lowerLimit; with height 0.5
    // this gives offsets 0.75, 0.25, -0.25 and -0.75, then stops because -1 is not above -1.
    for (int i = lastVisible; i < itemCount - 1; i++) {
      if (scrollPos + menuItems[i].offset - menuItems[i].height * 0.5f >
          lowerLimit) {
        lastVisible = i + 1;
        menuItems[lastVisible].reset();
        menuItems[lastVisible].scroll(
            menuItems[lastVisible - 1].offset - 
            menuItems[lastVisible - 1].height * 0.5f - 
            menuItems[lastVisible].height * 0.5f);
      } else {
        break;
      }
    }

    // bottom limit not below the bottom of the last visible item
    if (menuItems[lastVisible].offset -
        menuItems[lastVisible].height * 0.5f > bottomLimit) {
      // A list shorter than the screen raises bottomLimit to the last row's bottom edge, so the
      // resting layout does not count as overscrolled.
      bottomLimit = menuItems[lastVisible].offset - 
          menuItems[lastVisible].height * 0.5f;
    }
  }

  @Override
  public void drawFrame(float dt) {
    // While dragging, only dragTime and the visible range advance; onTouchMove changes scrollPos
    // itself.
    if (state < ACCELERATE) {
      if (state > CHOOSE_ITEM) {
        dragTime += dt;
        updateVisibleRange();
      }
    } else {
      scrollPos = acceleration * 0.5f * dt * dt + velocity * dt + scrollPos;
      velocity = dt * acceleration + velocity;
      if (state < SLIDE) {
        if (state < ACCELERATE_TOP) {
          // stop when the last item is back at the bottom limit
          if (scrollPos + menuItems[lastVisible].offset -
              menuItems[lastVisible].height * 0.5f < bottomLimit) {
            scrollPos = bottomLimit - (menuItems[lastVisible].offset -
                menuItems[lastVisible].height * 0.5f);
            state = CHOOSE_ITEM;
          }
        } else {
          // stop when the first item is back at the top limit
          if (scrollPos + menuItems[firstVisible].offset +
              menuItems[firstVisible].height * 0.5f > topLimit) {
            scrollPos = topLimit - (menuItems[firstVisible].offset +
                menuItems[firstVisible].height * 0.5f);
            state = CHOOSE_ITEM;
          }
        }
      } else {
        if (scrollPos + menuItems[lastVisible].offset -
            menuItems[lastVisible].height * 0.5f > bottomLimit) {
          if (lastVisible == itemCount - 1) {
            // Overscroll during a slide switches to the onTouchUp spring only when no rows follow;
            // otherwise updateVisibleRange adds the next row.
            velocity = 6.0f * (bottomLimit - (scrollPos +
                menuItems[lastVisible].offset -
                menuItems[lastVisible].height * 0.5f));
            acceleration = 4.0f * velocity;
            state = ACCELERATE;
          }
        } else if (scrollPos + menuItems[firstVisible].offset +
            menuItems[firstVisible].height * 0.5f < topLimit) {
          if (firstVisible == 0) {
            velocity = 6.0f * (topLimit - (scrollPos +
                menuItems[firstVisible].offset +
                menuItems[firstVisible].height * 0.5f));
            acceleration = 4.0f * velocity;
            state = ACCELERATE_TOP;
          }
        } else if (velocity * acceleration > 0.0f) {
          // slide has stopped: move the scroll offset into the items
          for (int i = firstVisible; i < lastVisible + 1; i++) {
            // Velocity and acceleration share a sign only after friction has pushed the velocity
            // past zero. The visible offsets absorb scrollPos so it restarts at 0, and hidden rows
            // get fresh offsets when they return.
            menuItems[i].offset += scrollPos;
          }
          scrollPos = 0.0f;
          state = CHOOSE_ITEM;
        }
      }
      // Runs in every moving state, so rows entering during a fling or bounce are placed before
      // they are drawn.
      updateVisibleRange();
    }

    System.arraycopy(projectionMatrix, 0, modelMatrix, 0, 16);
    // modelMatrix is the renderer's mvpMatrix, which each LevelItem reads as its base before
    // adding its own offset.
    Matrix.translateM(modelMatrix, 0, 0.0f, scrollPos, -10.0f);
    for (int i = firstVisible; i < lastVisible + 1; i++) {
      menuItems[i].draw();
    }
  }

  @Override
  public void update() {}

  @Override
  public void onTouchUp(float x, float y) {
    // Past an end, the release springs back: velocity is six times the overshoot, toward the
    // limit, and acceleration is four times that velocity; an overshoot of 0.1 at the bottom gives
    // -0.6 and -2.4.
    if (touchedItem < 0) {
      if (scrollPos + menuItems[lastVisible].offset -
          menuItems[lastVisible].height * 0.5f > bottomLimit) {
        if (lastVisible != itemCount - 1)
          return; // only the last item bounces back
        velocity = 6.0f * (bottomLimit - (scrollPos + 
            menuItems[lastVisible].offset - menuItems[lastVisible].
            height * 0.5f));
        acceleration = 4.0f * velocity;
        state = ACCELERATE;
      } else if (scrollPos + menuItems[firstVisible].offset + 
          menuItems[firstVisible].height * 0.5f < topLimit) {
        if (firstVisible != 0)
          return;
        velocity = 6.0f * (topLimit - (menuItems[firstVisible].offset + 
            scrollPos + menuItems[firstVisible].height * 0.5f));
        acceleration = 4.0f * velocity;
        state = ACCELERATE_TOP;
      } else {
        // dragTime stays 0 when no DRAG frame ran, which keeps the division safe from zero. A drag
        // of 0.4 in 0.1 s gives 10, which is capped at ±21.5. A deceleration of 2.8 times the
        // velocity stops the fling after about 0.36 s at any speed.
        if (dragTime > 0.0f) {
          velocity = 2.5f * dragDistance / dragTime;
          if (velocity > 21.5f) {
            velocity = 21.5f;
          } else if (velocity < -21.5f) {
            velocity = -21.5f;
          }
          acceleration = -2.8f * velocity;
        }
        state = SLIDE;
      }
    } else {
      // The release goes to the item pressed in onTouchDown, and the drag logic is skipped.
      menuItems[touchedItem].onClick(); // release on the touched item
      touchedItem = -1;
    }
  }

  @Override
  public void onTouchDown(float x, float y) {
    // item hit test
    touchedItem = -1;
    for (int i = firstVisible; i < lastVisible + 1; i++) {
      // y - scrollPos turns the screen touch into list coordinates; the first visible row whose
      // button takes the press wins.
      final float yOffset = y - scrollPos;
      if (menuItems[i].hitTest(x, yOffset)) {
        touchedItem = i;
        break;
      }
    }

    // initial drag values
    velocity = 0.0f;
    dragDistance = 0.0f;
    dragTime = 0.0f;
    // This also halts any running slide or bounce, because drawFrame integrates motion only in the
    // later states.
    state = CHOOSE_ITEM;
  }

  @Override
  public void onTouchMove(float x, float y, float dx, float dy) {
    if (touchedItem < 0) {
      if (dragDistance * dy < 0.0) {
        dragDistance = 0.0f;
        dragTime = 0.0f; // drag direction switch
      }

      if (scrollPos + menuItems[lastVisible].offset - 
          menuItems[lastVisible].height * 0.5f > bottomLimit) {
        if (lastVisible == itemCount - 1) {
          // Rubber-band resistance scales the step by 1/(1 + 100 × overscroll), so 0.05 past the
          // end lets one sixth of dy through.
          dy /= (1.0f + 100.0f * (scrollPos + 
              menuItems[lastVisible].offset - 
              menuItems[lastVisible].height * 0.5f - bottomLimit));
        }
      } else if (scrollPos + menuItems[firstVisible].offset +
          menuItems[firstVisible].height * 0.5f < topLimit) {
        if (firstVisible == 0) {
          dy /= (1.0f + 100.0f * (topLimit - (menuItems[firstVisible].
              offset + scrollPos + menuItems[firstVisible].height * 0.5f)));
        }
      }

      dragDistance += dy;
      scrollPos += dy;
      state = DRAG;
    } else {
      final float yOffset = y - scrollPos;
      menuItems[touchedItem].moveTouch(x, yOffset);
    }
  }

  @Override
  public void onResume() {}

  // check visible items when scrolling with finger
  public final void updateVisibleRange() {
    // A row is dropped once its bottom edge is above upperLimit; the loop stops before
    // lastVisible, so at least one row stays visible.
    if (scrollPos + menuItems[firstVisible].offset - menuItems[
        firstVisible].height * 0.5f > upperLimit) {
      // first visible item needs to be hidden
      for (int i = firstVisible; i < lastVisible; i++) {
        if (scrollPos + menuItems[i].offset - menuItems[
            i].height * 0.5f > upperLimit) {
          firstVisible = i + 1;
        } else {
          break;
        }
      }
    } else if (scrollPos + menuItems[firstVisible].offset + 
        menuItems[firstVisible].height * 0.5f < upperLimit) {
      // item before first visible (firstVisible-1) is visible
      for (int i = firstVisible; i > 0; i--) {
        // Earlier rows are pulled in one by one while the top edge is below upperLimit, each reset
        // and placed so that its bottom touches the top of the row below.
        if (scrollPos + menuItems[i].offset + 
            menuItems[i].height * 0.5f < upperLimit) {
          firstVisible = i - 1;
          menuItems[firstVisible].reset();
          menuItems[firstVisible].scroll(
              menuItems[firstVisible + 1].offset + 
              menuItems[firstVisible + 1].height * 0.5f + 
              menuItems[firstVisible].height * 0.5f);
        } else {
          break;
        }
      }
    }

    // This mirrors the top: rows whose top edge falls below lowerLimit are dropped, and a bottom
    // edge above lowerLimit pulls in following rows, stopping at itemCount - 1.
    if (scrollPos + menuItems[lastVisible].offset + 
        menuItems[lastVisible].height * 0.5f < lowerLimit) {
      // last visible item needs to be hidden
      for (int i = lastVisible; i > firstVisible; i--) {
        if (scrollPos + menuItems[i].offset + 
            menuItems[i].height * 0.5f < lowerLimit) {
          lastVisible = i - 1;
        } else {
          break;
        }
      }
    } else if (scrollPos + menuItems[lastVisible].offset - 
        menuItems[lastVisible].height * 0.5f > lowerLimit) {
      // item after last visible (lastVisible+1) is visible
      for (int i = lastVisible; i < itemCount - 1; i++) {
        if (scrollPos + menuItems[i].offset - 
            menuItems[i].height * 0.5f > lowerLimit) {
          lastVisible = i + 1;
          menuItems[lastVisible].reset();
          menuItems[lastVisible].scroll(
              menuItems[lastVisible - 1].offset - 
              menuItems[lastVisible - 1].height * 0.5f -
              menuItems[lastVisible].height * 0.5f);
        } else {
          break;
        }
      }
    }
  }
}
