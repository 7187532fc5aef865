package com.valrevio.zzm.lesson.audio;

import android.os.Bundle;

/**
 * The controls of the lesson audio player: those of the book audio player for one audio (no
 * previous, next or loop mode).
 */
public class PlayerFragment extends com.valrevio.kdtk.fragment.PlayerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSingleAudio(true);
    }
}
