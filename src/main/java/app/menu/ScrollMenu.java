/*
 * Scrolls a vertical list of four rows (Sound, Share, Share Facebook, Rate us) in the panel
 * coordinates MenuScreen passes in, where y runs from -1 to 1. Only rows firstItem..lastItem that
 * reach into the view are positioned and drawn. Each newly shown row is placed flush against its
 * neighbour, and scrollOffset moves them all through the translation in drawFrame. motionState
 * drives movement: 0 idle, 1 dragging, 2 and 3 springing back to the bottom or top limit, 4
 * flinging with deceleration. A touch that starts on a row goes to that row instead of scrolling
 * the list.
 */
package app.menu;

import android.opengl.Matrix;
import app.render.GameRenderer;
import app.render2.SpriteRenderer;
import game.input.SceneLayer;
import obrovex.gameone.pianotiles.MainActivity;

public class ScrollMenu implements SceneLayer {

    private final MenuItem[] items;
    private final float[] baseMatrix, matrix;
    private final int[] itemCounts;
    private int firstItem, lastItem, motionState, touchedItem, itemCount;
    private final SpriteRenderer renderer;
    /**
     * topBound is where the first row's top rests, and minScroll is the highest point the last
     * row's bottom may be scrolled up to, starting at -0.4.
     */
    private float viewBottom, viewTop, acceleration, velocity, minScroll,
            topBound, scrollOffset, dragTime, dragDistance;

    public ScrollMenu(GameRenderer game) {

        renderer = game.matrices;
        baseMatrix = renderer.spriteMatrix;
        matrix = renderer.mvpMatrix;

        float w = 2.f * renderer.panelAspectRatio;
        // Rows span the panel width 2*panelAspectRatio with a 554:102 width-to-height proportion.
        // Icons are 45% of the row height tall, and each keeps its own width ratio.
        float h = 102.f * w / 554;

        float s = .45f * h;

        float iw = (float) 80 * s / 83;
        float iw2 = (float) 82 * s / 91;
        float iw3 = (float) 98 * s / 100;
        float iw4 = (float) 100 * s / 96;
        float[] buttonIcon0 = {iw, s};
        float[] buttonIcon1 = {iw2, s};
        float[] buttonIcon2 = {iw3, s};
        float[] buttonIcon3 = {iw4, s};

        itemCounts = new int[2];
        // 22 is used while sound is on and 23 while it is off. The Sound row receives this same
        // array, and the listener rewrites its entries in place rather than replacing it.
        if (game.audio.soundEnabled) {
            itemCounts[0] = 22;
            itemCounts[1] = 22;
        } else {
            itemCounts[0] = 23;
            itemCounts[1] = 23;
        }

        ItemListener listener = new ItemListener() {
            // touchedItem is the row being released: Sound, Share, Share Facebook, Rate us.
            @Override
            public void onClick() {
                if (touchedItem == 0) {
                    game.audio.setSoundEnabled(!game.audio.soundEnabled);
                    itemCounts[0] = itemCounts[1] = game.audio.soundEnabled ? 22 : 23;
                } else {
                    // Other rows pass their own index to handleAction, except row 3, which passes
                    // STORE_ACTION.
                    game.activity.handleAction(touchedItem == 3 ? MainActivity.STORE_ACTION : touchedItem);
                }
            }
        };

        items = new MenuItem[]{
                new SoundToggleItem(game, w, h,
                        "Sound", buttonIcon0, itemCounts, listener), // 0

                new SoundToggleItem(game, w, h,
                        "Share", buttonIcon1, new int[]{24, 24},
                        listener),  // 1

                new SoundToggleItem(game, w, h,
                        "Share Facebook", buttonIcon2,
                        new int[]{25, 25}, listener),    // 2

                new SoundToggleItem(game, w, h,
                        "Rate us now !", buttonIcon3,
                        new int[]{26, 26}, listener)    // 3
        };

        itemCount = items.length;
        viewTop = 1.f;
        viewBottom = -1.f;
        topBound = 1.f;
        minScroll = -.4f;
        // The initial layout runs with scrollOffset 0: the first row's top is placed at topBound,
        // and rows are stacked below while the previous row's bottom is still above viewBottom.
        items[lastItem].reset();
        items[lastItem].scroll(topBound - items[lastItem].height * .5f);
        while (lastItem < itemCount - 1 && scrollOffset + items[lastItem].offset
                - items[lastItem].height * .5f > viewBottom) {
            lastItem++;
            items[lastItem].reset();
            items[lastItem].scroll(items[lastItem - 1].offset
                    - items[lastItem - 1].height * .5f
                    - items[lastItem].height * .5f);
        }
        // With few rows, minScroll is raised to where the list naturally ends, so the list cannot
        // scroll up past its last row. If rows were 0.3 tall, four rows would end at -0.2, and
        // minScroll would become -0.2 instead of -0.4.
        if (items[lastItem].offset - items[lastItem].height * .5f > minScroll)
            minScroll = items[lastItem].offset - items[lastItem].height * .5f;
    }

    @Override
    public void drawFrame(float deltaTime) {
        // Idle frames do nothing here. While dragging, dragTime accumulates for the fling speed
        // and rows are re-laid out as the drag moves them.
        if (motionState < 2) {
            if (motionState > 0) {
                dragTime += deltaTime;
                layoutItems();
            }
        } else {
            // deceleration/acceleration motion state
            scrollOffset += (velocity * deltaTime + .5f * acceleration * deltaTime * deltaTime);
            velocity += acceleration * deltaTime;
            // States 2 and 3 spring back with acceleration of the same sign as velocity, so they
            // speed up toward the limit. Once the limit is passed, the offset is clamped exactly
            // to it and the list goes idle. For example, a last row 0.1 above minScroll gives
            // velocity -0.6 and acceleration -2.4.
            if (motionState < 4) {
                if (motionState < 3) {
                    if (scrollOffset + items[lastItem].offset
                            - items[lastItem].height * .5f
                            < minScroll) {
                        scrollOffset = minScroll - (items[lastItem].offset
                                - items[lastItem].height * .5f);
                        motionState = 0;
                    }
                } else if (items[firstItem].offset + scrollOffset
                        + items[firstItem].height * .5f > topBound) {
                    scrollOffset = topBound
                            - (items[firstItem].offset + items[firstItem].height * .5f);
                    motionState = 0;
                }
            } else if (items[lastItem].offset + scrollOffset
                    - items[lastItem].height * .5f > minScroll) {
                if (lastItem == itemCount - 1) {
                    velocity = 6 * (minScroll - (scrollOffset
                            + items[lastItem].offset - items[lastItem].height * .5f));
                    acceleration = velocity * 4;
                    motionState = 2;
                }
            } else if (items[firstItem].offset + scrollOffset
                    + items[firstItem].height * .5f < topBound) {
                if (firstItem == 0) {
                    velocity = 6 * (topBound - (scrollOffset
                            + items[firstItem].offset + items[firstItem].height * .5f));
                    acceleration = velocity * 4;
                    motionState = 3;
                }
            } else if (velocity * acceleration > 0) {
                for (int index = firstItem; index < lastItem + 1; index++) {
                    items[index].offset += scrollOffset;
                }
                scrollOffset = 0;
                motionState = 0;
            }
            layoutItems();
        }
        // The base matrix is copied fresh each frame, then shifted by scrollOffset in y and -10 in
        // z before the rows draw.
        System.arraycopy(baseMatrix, 0, matrix, 0, 16);
        Matrix.translateM(matrix, 0, 0, scrollOffset, -10);
        for (int index = firstItem; index < lastItem + 1; index++) {
            items[index].draw();
        }
    }

    @Override
    public void update() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onTouchDown(float x, float y) {
        touchedItem = -1;

        for (int i = firstItem; i < lastItem + 1; i++) {
            // Row offsets exclude scrollOffset, so it is subtracted from y before hit testing;
            // setting i past lastItem ends the loop at the first hit.
            if (items[i].hitTest(x, y - scrollOffset)) {
                touchedItem = i;
                i = lastItem + 1;
            }
        }

        // Any touch halts motion and restarts drag tracking.
        velocity = 0;
        dragDistance = 0;
        dragTime = 0;
        motionState = 0;
    }

    @Override
    public void onTouchUp(float x, float y) {
        if (touchedItem < 0) {
            // Released past an end limit, the list springs back only when that end row is the real
            // first or last one; otherwise it returns and keeps its current state.
            if (scrollOffset + items[lastItem].offset
                    - items[lastItem].height * .5f
                    > minScroll) {
                if (lastItem != itemCount - 1) return;
                velocity = 6 * (minScroll - (scrollOffset
                        + items[lastItem].offset - items[lastItem].height * .5f));
                acceleration = velocity * 4;
                motionState = 2;
            } else if (scrollOffset + items[firstItem].offset
                    + items[firstItem].height * .5f
                    < topBound) {
                if (firstItem != 0) return;
                velocity = 6 * (topBound - (scrollOffset
                        + items[firstItem].offset + items[firstItem].height * .5f));
                acceleration = velocity * 4;
                motionState = 3;
            } else {
                if (dragTime > 0) {
                    // Fling speed is 2.5 times the average drag speed, capped at ±21.5, with
                    // acceleration opposing it: a drag of 0.4 over 0.1 s gives 10 and acceleration
                    // -28.
                    velocity = 2.5f * dragDistance / dragTime;
                    if (velocity > 21.5f) velocity = 21.5f;
                    else if (velocity < -21.5f) velocity = -21.5f;
                    acceleration = velocity * -2.8f;
                }
                motionState = 4;
            }
        } else {
            // item click action
            items[touchedItem].onClick();
            touchedItem = -1;
        }
    }

    @Override
    public void onTouchMove(float x, float y, float dx, float dy) {
        if (touchedItem < 0) {
            // Reversing direction restarts the fling measurement, so only the latest stroke
            // counts.
            if (dragDistance * dy < 0) {
                dragDistance = 0;
                dragTime = 0;
            }
            if (scrollOffset + items[lastItem].offset
                    - items[lastItem].height * .5f
                    > minScroll) {
                if (lastItem == itemCount - 1) {
                    // This is rubber-band resistance past a limit: dy is divided by 1 + 100 times
                    // the overshoot, so at 0.05 beyond the limit the list moves a sixth as far.
                    dy /= 1 + 100 * (scrollOffset + items[lastItem].offset
                            - items[lastItem].height * .5f - minScroll);
                }
            } else if (scrollOffset + items[firstItem].offset
                    + items[firstItem].height * .5f
                    < topBound) {
                if (firstItem == 0) {
                    dy /= 1 + 100 * (topBound - (scrollOffset
                            + items[firstItem].offset + items[firstItem].height * .5f));
                }
            }
            dragDistance += dy;
            scrollOffset += dy;
            motionState = 1;
        } else {
            // A drag that began on a row goes to that row, with y unscrolled, and does not scroll
            // the list.
            items[touchedItem].moveTouch(x, y - scrollOffset);
        }
    }

    /**
     * Keeps firstItem..lastItem matching the rows that reach the view. Rows scrolled wholly above
     * viewTop or below viewBottom are dropped from the ends, never leaving fewer than one. When a
     * gap opens at an end, the next row is reset and placed flush against its neighbour.
     */
    private void layoutItems() {
        if (scrollOffset + items[firstItem].offset
                - items[firstItem].height * .5f
                > viewTop) {
            while (firstItem < lastItem
                    && scrollOffset + items[firstItem].offset
                    - items[firstItem].height * .5f
                    > viewTop) {
                firstItem++;
            }
        } else if (scrollOffset + items[firstItem].offset + items[firstItem].height * .5f
                < viewTop) {
            while (firstItem > 0
                    && scrollOffset + items[firstItem].offset
                    + items[firstItem].height * .5f
                    < viewTop) {
                firstItem--;
                items[firstItem].reset();
                items[firstItem].scroll(items[firstItem + 1].offset
                        + items[firstItem + 1].height * .5f
                        + items[firstItem].height * .5f);
            }
        }
        if (scrollOffset + items[lastItem].offset
                + items[lastItem].height * .5f
                < viewBottom) {
            while (lastItem > firstItem
                    && scrollOffset + items[lastItem].offset
                    + items[lastItem].height * .5f
                    < viewBottom) {
                lastItem--;
            }
        } else if (scrollOffset + items[lastItem].offset - items[lastItem].height * .5f
                > viewBottom) {
            while (lastItem < itemCount - 1
                    && scrollOffset + items[lastItem].offset
                    - items[lastItem].height * .5f
                    > viewBottom) {
                lastItem++;
                items[lastItem].reset();
                items[lastItem].scroll(items[lastItem - 1].offset
                        - items[lastItem - 1].height * .5f
                        - items[lastItem].height * .5f);
            }
        }
    }


    /**
     * The callback takes no arguments, so the implementation here reads touchedItem to know which
     * row was clicked.
     */
    public interface ItemListener {
        void onClick();
    }
}
