/*
 * Stand-in for Vuforia's Renderer (not served): only the members the app calls. Each frame's state
 * holds no camera picture and so no recognised target.
 */
package com.qualcomm.vuforia;

public class Renderer {

    private static final Renderer INSTANCE = new Renderer();

    private Renderer() {
    }

    public static Renderer getInstance() {
        return INSTANCE;
    }

    public State begin() {
        return new State();
    }

    public void end() {
    }
}
