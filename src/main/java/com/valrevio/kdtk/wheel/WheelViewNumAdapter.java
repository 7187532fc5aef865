/*
 * Wraps an array of values for WheelView and returns null or empty text for a null array or an
 * index out of range. This lets the wheel ask for any index without checks.
 */
package com.valrevio.kdtk.wheel;

/**
 * The items of a WheelView: the given values, shown as text.
 */
public class WheelViewNumAdapter<T> {

    private final T[] items;

    public WheelViewNumAdapter(T[] items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public T getItem(int index) {
        return index >= 0 && index < getItemsCount() ? items[index] : null;
    }

    public String getItemText(int index) {
        T item = getItem(index);
        return item == null ? "" : item.toString();
    }

    public int indexOf(T value) {
        for (int i = 0; i < getItemsCount(); i++) {
            // Compares by equals, matching a null item only to a null value; returns the first
            // match, or -1 when none matches.
            if (items[i] == null ? value == null : items[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
