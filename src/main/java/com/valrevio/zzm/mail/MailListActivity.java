/*
 * Shows the MailListFragment for one book. Visitors are sent to the login screen instead. When
 * data is initialised, it lowers the "bookSuggestionSended" red point for the current user and
 * book, then posts a BookEvent carrying that book id.
 */
package com.valrevio.zzm.mail;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valrevio.valnevel.redpoint.RedPointManager;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.event.BookEvent;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.navigation.BookNavigator;

import java.util.HashMap;

public class MailListActivity extends BaseActivity3{

    private static final String TAG = "tag_fragment";

    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // finish() only schedules the activity to close; the rest of onCreate still returns
        // normally after the login screen is started.
        if(UserManager.getInstance().isVisitorNew()){
            BookNavigator.toLoginMulti(this);
            finish();
        }
    }

    @Override
    protected void initViews() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        MailListFragment mailListFragment = MailListFragment.newInstance(getIntent().getLongExtra("bookId", -1));
        transaction.replace(R.id.frame_layout, mailListFragment, TAG);
        transaction.commitAllowingStateLoss();
    }


    @Override
    protected void initData() {
        super.initData();
        HashMap<String,String> params = new HashMap<>();
        // A missing "bookId" is sent as the string "-1". The same default also reaches the
        // BookEvent below.
        params.put("bookId",String.valueOf(getIntent().getLongExtra("bookId",-1)));
        RedPointManager.getInstance().reduceRedPoint("bookSuggestionSended",UserManager.getInstance().getUserId(),params);
        EventUtils.postEvent(new BookEvent(getIntent().getLongExtra("bookId",-1)));
    }
}
