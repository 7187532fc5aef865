package com.valrevio.kdtk.vo;

import java.io.Serializable;

/**
 * A row of a tabbed list (TabPagerView): what a tab's list holds and hands back when a row is
 * tapped.
 */
public interface DataItem extends Serializable {
}
