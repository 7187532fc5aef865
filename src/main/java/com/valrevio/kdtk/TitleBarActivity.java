package com.valrevio.kdtk;

/**
 * A screen under the common title bar, whose title the page sets.
 */
public class TitleBarActivity extends BaseActivity3 {

    protected void setPageTitle(String title) {
        setHeadTitle(title);
    }
}
