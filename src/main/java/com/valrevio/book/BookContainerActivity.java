/*
 * Hosts one book fragment in a frame layout built in code and picks the fragment from the intent's
 * integer extra "type". Type 1 gives the category fragment. Any other value gives the shelf
 * fragment, including a missing extra, which reads as 0. The intent's extras are passed on as the
 * fragment's arguments.
 */
package com.valrevio.book;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.valrevio.book.category.BookCategoryFragment;
import com.valrevio.book.myshelf.MyShelfFragment;
import com.valrevio.kdtk.BaseActivity;

public class BookContainerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.fl_container);
        setContentView(frameLayout);
        // 添加fragment,若已经添加则不会重复添加
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // After recreation the fragment manager restores the fragment into the container with this
        // id, so a new fragment is added only when none is found there.
        if (fragment == null) {
            switch (getContainerType()) {
                case 1:
                    fragment = new BookCategoryFragment();
                    break;
                default:
                    fragment = new MyShelfFragment();
                    break;
            }
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commitAllowingStateLoss();
        }
    }

    private int getContainerType() {
        return getIntent().getIntExtra("type", 0);
    }
}
