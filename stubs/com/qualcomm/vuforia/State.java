/* Stand-in for Vuforia's State (not served): a frame's state; the stand-in recognises nothing. */
package com.qualcomm.vuforia;

public class State {

    public int getNumTrackableResults() {
        return 0;
    }
}
