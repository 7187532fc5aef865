/*
 * Hosts one MailFragment in the shared common layout. It builds the fragment from the launching
 * intent's "bookId" and "service_code" extras.
 */
package com.valrevio.zzm.mail;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.zzm.R;

public class MailActivity extends BaseActivity3{

    private static final String TAG = "tag_fragment";

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
    }

    @Override
    protected void initViews() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // A missing "bookId" becomes -1, and a missing "service_code" becomes null.
        MailFragment mailFragment = MailFragment.newInstance(getIntent().getLongExtra("bookId", -1), getIntent().getStringExtra("service_code"));
        // replace swaps out whatever fragment already sits in frame_layout and tags the new one
        // for lookup.
        transaction.replace(R.id.frame_layout, mailFragment, TAG);
        // commitAllowingStateLoss does not throw if state was already saved, but the transaction
        // can then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
