package com.valrevio.kdtk.grid;

import com.valrevio.kdtk.util.UiUtils;

/**
 * Column count of an item grid for this screen. The requested count is meant for a phone held
 * upright (360dp wide); a wider screen (a tablet, landscape) gets proportionally more columns of
 * about the same width, never fewer than requested.
 */
public class GridColumnCalculator {

    /**
     * The screen width, in dp, the requested column count is meant for.
     */
    private static final float BASE_WIDTH_DP = 360f;

    private final int defaultItemEachLine;

    public GridColumnCalculator(int defaultItemEachLine) {
        this.defaultItemEachLine = defaultItemEachLine;
    }

    public int calItemNum() {
        int screenWidth = UiUtils.getScreenWidth();
        int baseWidth = UiUtils.d2p(BASE_WIDTH_DP);
        if (screenWidth <= 0 || baseWidth <= 0 || defaultItemEachLine <= 0) {
            return Math.max(1, defaultItemEachLine);
        }
        int columns = (int) Math.floor((float) screenWidth * defaultItemEachLine / baseWidth);
        return Math.max(defaultItemEachLine, columns);
    }
}
