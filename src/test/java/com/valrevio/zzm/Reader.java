package com.valrevio.zzm;

import com.valrevio.TestApp;
import com.valrevio.zzm.activity.HomeTabActivity;

import standin.StandInServer;

/** The reader of the book tests: the stand-in server with books.json, signed in as 13900000901. */
public final class Reader {

    public static final long USER_ID = 9001L;

    private Reader() {
    }

    public static StandInServer startServer() throws Exception {
        return new TestApp("/standin/books.json", android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO).server;
    }

    /** Signs in and opens the home tabs the login screen goes on to. */
    public static HomeTabActivity signIn() throws Exception {
        HomeTabActivity home = TestApp.home("13900000901", "reader9");
        TestApp.settle(60);
        return home;
    }
}
