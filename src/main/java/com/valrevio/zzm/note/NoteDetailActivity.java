/*
 * Pages through notes whose local ids arrive in the "localIdList" extra, one NoteViewFragment per
 * id, with a "page/total" title. NoteEvents received through EventUtils add or remove ids and
 * rebuild the pager. The overflow menu opens NoteEditActivity for the current note, or confirms a
 * delete through NoteManager. After a successful delete it posts a type 3 NoteEvent; this
 * activity's own onEvent then drops the id from the list.
 */
package com.valrevio.zzm.note;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.ormlite.QueryCallback;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.EventUtils;
import com.valrevio.kdtk.view.MenuListWindow;
import com.valrevio.zzm.R;
import com.valrevio.zzm.note.event.NoteEvent;

import java.util.ArrayList;
import java.util.List;

public class NoteDetailActivity extends BaseActivity3 implements View.OnClickListener {

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleView;
    private ViewPager viewPager;
    private PagerAdapter2 pagerAdapter;

    private List<Long> localIdList;
    private Long bookId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_detail);
        // This list is mutated in place by onEvent, and the adapter reads it directly for its
        // count and pages.
        this.localIdList = (List<Long>) getIntent().getSerializableExtra("localIdList");
        // A missing "bookId" becomes 0; it is only passed on to the editor and in delete events.
        this.bookId = getIntent().getLongExtra("bookId", 0);

        this.titleView = (TextView) findViewById(R.id.title);
        this.leftButton = (ImageButton) findViewById(R.id.btn_left);
        this.rightButton = (ImageButton) findViewById(R.id.btn_right);
        this.leftButton.setImageResource(R.drawable.button_back);
        this.rightButton.setImageResource(R.drawable.ic_more_dot);
        this.rightButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new PagerAdapter2(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Falls back to the first page when the localId extra is missing or not in the list.
        int position = localIdList.indexOf(getIntent().getLongExtra("localId", -1L));
        if (position < 0 && !localIdList.isEmpty()) position = 0;
        viewPager.setCurrentItem(position);

        // The title is one-based: position 2 in a list of 5 ids shows "3/5".
        updateTitle(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                NoteDetailActivity.this.titleView.setText((position + 1) + "/" + NoteDetailActivity.this.localIdList.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Registration lets onEvent receive NoteEvents; onDestroy unregisters it.
        EventUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtils.unregister(this);
    }

    /**
     * Types 2 and 6 append an id that is not already present. Type 3 removes one. Each change
     * refreshes the pager and the title for the current page.
     */
    public void onEvent(NoteEvent event) {
        Long localId = event.getLocalId();
        switch (event.getType()) {
            // types that add a note to the list
            case 2:
            case 6:
                if (!localIdList.contains(localId)) {
                    localIdList.add(localId);
                    pagerAdapter.notifyDataSetChanged();
                    updateTitle(viewPager.getCurrentItem());
                }
                break;
            // note deleted
            case 3:
                // Because localId is a Long object, remove takes the remove-by-value overload, not
                // remove-by-index.
                localIdList.remove(localId);
                pagerAdapter.notifyDataSetChanged();
                updateTitle(viewPager.getCurrentItem());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right:
                showMoreMenu();
                break;
        }
    }

    private void showMoreMenu() {
        final ArrayList<String> menus = new ArrayList<>();
        menus.add("编辑");
        menus.add("删除");
        ArrayList<Integer> icons = new ArrayList<>();
        icons.add(R.drawable.ic_note_edit);
        icons.add(R.drawable.ic_note_delete);

        final MenuListWindow menuListWindow = new MenuListWindow(this, menus, icons);
        menuListWindow.setMenuViewPadding(0, 0, DensityUtil.dp2px(12), 0);
        menuListWindow.setOnMenuSelectChangedListener(new MenuListWindow.OnMenuSelectChangedListener() {
            @Override
            public void onChanged(String menu) {
                // The menu is matched by label, so index 0 is edit and index 1 is delete.
                int position = menus.indexOf(menu);

                switch (position) {
                    case 0:
                        Long localId = getCurrentLocalId();
                        if (localId != null) {
                            Intent intent = new Intent(NoteDetailActivity.this, NoteEditActivity.class);
                            intent.putExtra("localId", localId);
                            intent.putExtra("bookId", bookId);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_bottom, 0);
                        }
                        break;
                    case 1:
                        confirmDelete();
                        break;
                }
            }
        });
        menuListWindow.showAsDropDown(rightButton);
    }

    private Long getCurrentLocalId() {
        // Returns the id shown on the current page; it is null only when the list is null.
        return localIdList != null ? localIdList.get(viewPager.getCurrentItem()) : null;
    }

    private void confirmDelete() {
        final ConfirmDialog confirm = new ConfirmDialog(NoteDetailActivity.this, true);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final NoteManager noteModel = NoteManager.getInstance();
                if (localIdList != null) {
                    final Long localId = getCurrentLocalId();
                    noteModel.deleteNote(localId, new QueryCallback<Boolean>() {
                        @Override
                        public void onQueryResult(Boolean result) {
                            // The dialog closes and the event is posted only when the delete
                            // returned TRUE and isActive is set; on failure the dialog stays open.
                            if (Boolean.TRUE.equals(result) && isActive) {
                                confirm.dismiss();

                                // The id is not removed here; onEvent removes it when this type 3
                                // event is delivered. The emptiness check below relies on that.
                                NoteEvent event = new NoteEvent(3, localId, NoteDetailActivity.this.bookId);
                                EventUtils.postEvent(event);

                                if (localIdList.isEmpty()) {
                                    finish();
                                }
                            }
                        }
                    });
                }
            }
        });
        confirm.render("确定删除该条笔记？");
        confirm.setLeftAndRightText("取消", "删除");
        confirm.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // state is intentionally not saved
    }

    private void updateTitle(int position) {
        this.titleView.setText((position + 1) + "/" + this.localIdList.size());
    }

    class PagerAdapter2 extends FragmentStatePagerAdapter {

        public PagerAdapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment whose only argument is the note's localId.
            NoteViewFragment fragment = new NoteViewFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("localId", localIdList.get(position));
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return localIdList == null ? 0 : localIdList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            //Note: need to tell viewPager the object is changed
            //Or the notifyDataSetChanged didn't work
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Lets the page's fragment clear its bitmap before the base class destroys the page.
            if (object instanceof NoteViewFragment) {
                ((NoteViewFragment) object).clearBitmap();
            }
            super.destroyItem(container, position, object);
        }
    }
}
