/*
 * Listener subclass that only keeps the MainActivity reference given to its constructor in a final
 * field.
 */
package app.render;

import lib.base.kit.app.events.Listener;

import obrovex.gameone.pianotiles.MainActivity;

/**
 * Слушатель, хранящий ссылку на {@code MainActivity}.
 */
public class ActivityHolder extends Listener {
    public final MainActivity activity;

    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
