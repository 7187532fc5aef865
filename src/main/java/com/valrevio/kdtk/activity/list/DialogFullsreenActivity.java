/*
 * Full-screen host for DeleteListFragment that reports the user's deletions back to the caller.
 * For type 1, onCreate requires a string list under "data" before passing all extras to the
 * fragment. onBackPressed then asks that same fragment for the indices it marked. If there are
 * any, it returns them as "deleteIndexList" with RESULT_OK. The fragment and type fields carry
 * state between the two callbacks.
 */
package com.valrevio.kdtk.activity.list;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.fragment.DeleteListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DialogFullsreenActivity extends BaseActivity3 {

    /**
     * Kept so onBackPressed reads the delete index list from the same fragment instance that was
     * committed.
     */
    private BaseFragment fragment = null;
    /**
     * Stored from the intent so onBackPressed knows which fragment kind to query; it stays -1 when
     * the extra is missing.
     */
    private int   type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            finish();
        } else {
            FrameLayout layout = new FrameLayout(this);
            layout.setId(R.id.content_layout);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            setContentView(layout);

            switch (type) {

                case 1:
                    @SuppressWarnings("unchecked")
                    ArrayList<String> list = (ArrayList<String>) getIntent().getSerializableExtra("data");
                    if (list == null) {
                        finish();
                        overridePendingTransition(R.anim.no_change, R.anim.no_change);
                    } else {
                        fragment = new DeleteListFragment();
                        Bundle arg = getIntent().getExtras();
                        fragment.setArguments(arg);
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_layout, fragment).commit();
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // setResult has to run before super.onBackPressed, which finishes the activity with
        // whatever result is set at that moment. With no deletions no result is set, so the caller
        // receives RESULT_CANCELED.
        if (type == 1) {
            List<Integer> delList = ((DeleteListFragment) fragment).getDeleteIndexList();
            if (delList.size() > 0) {
                Intent intent = getIntent();
                // The launching intent itself is reused as the result, so the caller also gets its
                // own extras back alongside the index list.
                intent.putExtra("deleteIndexList", (Serializable) delList);
                setResult(RESULT_OK, intent);
            }
        }

        super.onBackPressed();

        overridePendingTransition(R.anim.no_change, R.anim.no_change);
    }
}
