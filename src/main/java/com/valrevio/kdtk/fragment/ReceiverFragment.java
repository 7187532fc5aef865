package com.valrevio.kdtk.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * A fragment told of the broadcasts its activity receives (the home-update broadcast after a
 * purchase or a change of the user).
 */
public abstract class ReceiverFragment extends Fragment {

    public abstract void onActivityReceive(Context context, Intent intent);
}
