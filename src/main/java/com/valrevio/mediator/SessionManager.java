package com.valrevio.mediator;

import com.valrevio.kdtk.user.UserManager;
import com.yt.ytdeep.client.dto.LoginDTO;

/**
 * The signed-in user, for the content screens.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * The signed-in user's id; null when nobody is signed in.
     */
    public Long getUserId() {
        return UserManager.getInstance().getUserId();
    }

    /**
     * The signed-in user's login; null when nobody is signed in.
     */
    public LoginDTO getUser() {
        return UserManager.getInstance().getLoginDTO();
    }
}
