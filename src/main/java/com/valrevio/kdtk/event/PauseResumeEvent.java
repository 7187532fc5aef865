package com.valrevio.kdtk.event;

/**
 * Asks the video player to pause (state 0) or resume (state 1).
 */
public class PauseResumeEvent {

    private int state;

    public PauseResumeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
