package com.valrevio.kdtk.note;

import android.content.Intent;

/**
 * Takes a result the screen got (onActivityResult) before the screen does; true when it took it.
 */
public interface ActivityResultHandler {
    boolean processActivityResult(int requestCode, int resultCode, Intent data);
}
