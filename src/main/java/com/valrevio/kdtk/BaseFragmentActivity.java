package com.valrevio.kdtk;

/**
 * Base of the screens that show one fragment under the common title bar; setTitle() writes the
 * bar's title.
 */
public class BaseFragmentActivity extends CommonActivity {
}
