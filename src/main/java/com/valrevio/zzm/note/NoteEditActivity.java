/*
 * Hosts a single NoteEditFragment inside a FrameLayout built in code. It passes the launching
 * intent's extras to the fragment as arguments. OK activity results and back presses are forwarded
 * to that fragment.
 */
package com.valrevio.zzm.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.zzm.R;

/**
 * 编辑器
 */
public class NoteEditActivity extends BaseActivity3 {
    private static final String TAG = "FRAG_TAG";
    private NoteEditFragment editFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        // The fixed id lets a fragment restored by the FragmentManager find its container again.
        frameLayout.setId(R.id.fl_container);
        setContentView(frameLayout);
        // On recreation the restored fragment is found by tag and reused, so a second editor is
        // not added.
        editFragment = (NoteEditFragment) getSupportFragmentManager().findFragmentByTag(TAG);

        if (editFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            editFragment = new NoteEditFragment();
            editFragment.setArguments(getIntent().getExtras());
            transaction.replace(R.id.fl_container, editFragment, TAG);
            transaction.commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is forwarded. super is not called, so other results go nowhere.
        if (Activity.RESULT_OK == resultCode) {
            editFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the fragment entirely; the activity does not finish itself here.
        editFragment.onCloseClick();
    }
}
