package com.valrevio.zzm.event;

/**
 * Posted by the home screen when its recommend tab comes into view (true) or leaves it (false):
 * on a tab switch and when the home screen is resumed or paused with that tab current.
 */
public class TabVisibilityEvent {

    private final boolean visible;

    public TabVisibilityEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
