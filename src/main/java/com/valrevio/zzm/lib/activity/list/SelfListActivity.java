/*
 * Hosts a single list fragment chosen by the intent's "type" extra. A value of 1 shows
 * FavoriteListFragment and a value of 2 shows MistakeListFragment, each with its own title. A
 * missing extra closes the activity at once, while any other value leaves the content area empty
 * and the title unset.
 */
package com.valrevio.zzm.lib.activity.list;

import android.os.Bundle;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.zzm.lib.fragment.FavoriteListFragment;
import com.valrevio.zzm.lib.fragment.MistakeListFragment;

public class SelfListActivity extends BaseActivity3 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity);
        
        
        // -1 is the default for a missing extra, and it is the only value that finishes the
        // activity.
        int type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            finish();
        } else {
            switch (type) {
                case 1:
                    setTitleText("我的收藏");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, new FavoriteListFragment()).commit();
                    break;
                case 2:
                    setTitleText("我的错题");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, new MistakeListFragment()).commit();
                    break;
                default:
                    break;
            }
        }
    }
}
