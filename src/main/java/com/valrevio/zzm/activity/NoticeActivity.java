/*
 * Hosts notice screens in fl_content. NoticeGroupsFragment is placed there first. Each addFragment
 * call then asks NoticeManager for a group-detail or tag-based fragment and stacks it over the
 * current ones on the back stack.
 */
package com.valrevio.zzm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.NoticeGroupsFragment;
import com.valrevio.zzm.fragment.NoticeManager;

import java.util.List;

public class NoticeActivity extends BaseActivity3 {
    private static final String TAG = "NoticeActivity";
    private NoticeManager noticeManager;
    private FragmentManager fragmentManager;
    /**
     * Holds only the most recent transaction; each method begins a new one before using it.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        autoFitSystemWindows = false;
        this.noticeManager = NoticeManager.getInstance();
        this.fragmentManager = this.getSupportFragmentManager();
        this.setContentView(R.layout.activity_notice);
    }

    @Override
    protected void initView() {
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        NoticeGroupsFragment fragment = new NoticeGroupsFragment();
        // Tagged noticegroupsfragment so the group list can be found by that tag.
        this.fragmentTransaction.replace(R.id.fl_content, fragment, "noticegroupsfragment");
        this.fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * A positive groupId picks the detail fragment for that group. Zero or negative picks the
     * fragment NoticeManager creates for the tag, so groupId 0 with tag X calls createFragment
     * with X.
     */
    public void addFragment(String tag, Long loaclUserId, String title, Long groupId) {
        Fragment fragment = null;
        if (groupId > 0L) {
            fragment = this.noticeManager.createDetailFragment(loaclUserId, title, groupId);
        } else {
            fragment = this.noticeManager.createFragment(tag, loaclUserId, null, title);
        }
        this.fragmentTransaction = this.fragmentManager.beginTransaction();
        // The four animations are used for enter, exit, pop enter and pop exit, in that order.
        this.fragmentTransaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        // Hides every current fragment rather than removing it, so popping the back stack entry
        // shows the previous one again with its state.
        List<Fragment> fragments = this.fragmentManager.getFragments();
        if (fragments != null) {
            for (int index = 0; index < fragments.size(); index++) {
                Fragment f = fragments.get(index);
                if (f != null) {
                    this.fragmentTransaction.hide(f);
                }
            }
        }

        // Added under the tag and pushed with that same tag as the back stack name.
        this.fragmentTransaction.add(R.id.fl_content, fragment, tag).addToBackStack(tag);
        this.fragmentTransaction.commitAllowingStateLoss();
    }
}
