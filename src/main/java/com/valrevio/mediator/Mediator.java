package com.valrevio.mediator;

import com.valrevio.kdtk.user.UserManager;

/**
 * What the app's parts need to know of each other: here, who is signed in.
 */
public class Mediator {

    private static final Mediator instance = new Mediator();

    private Mediator() {
    }

    public static Mediator getInstance() {
        return instance;
    }

    /**
     * The signed-in user's id; null when nobody is signed in.
     */
    public Long getUserId() {
        return UserManager.getInstance().getUserId();
    }
}
