/*
 * Hosts the offline-content screens in fl_container between an OfflineNaviBar and a
 * DeleteBottomBar. It starts with an OfflineFileFragment tagged TAG_PREFIX plus the intent's type.
 * Fragments report back through fragmentCallback to re-render the title, the edit state and the
 * bottom bar, or to open a detail fragment chosen by type. currentTag selects the fragment that
 * receives navigation and bottom-bar clicks. backTag marks where back returns and triggers a reset
 * of the edit UI.
 */
package com.valrevio.kdtk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.edit.EditableFragment;
import com.valrevio.kdtk.fragment.OfflineBaseFragment;
import com.valrevio.kdtk.fragment.OfflineCategoryFragment;
import com.valrevio.kdtk.fragment.OfflineDownloadFragment;
import com.valrevio.kdtk.fragment.OfflineFileFragment;
import com.valrevio.kdtk.view.DeleteBottomBar;
import com.valrevio.kdtk.view.OfflineNaviBar;
import com.valrevio.offline.book.resource.BookResourceDetailFragment;
import com.valrevio.offline.book.resource.BookResourceFragment;
import com.valrevio.offline.book.resource.BookResourceListFragment;

public class OfflineFragmentActivity extends BaseActivity3 implements View.OnClickListener {
    /**
     * renderEdit compares currentTag with this tag to decide whether to restore the storage bar.
     */
    public static final String TAG_ING = "FRAG_ING";
    public static final String TAG_DETAIL = "FRAG_DETAIL";
    public static final String TAG_PREFIX = "FRAG_";
    public static final int TYPE_BOOK = 0;
    /**
     * Evaluates to 1, with TYPE_BOOK as 0.
     */
    public static final int TYPE_AUDIO = TYPE_BOOK + 1;
    protected DeleteBottomBar bottomBar;
    /**
     * onClick uses this tag to find the fragment that gets each action; for type 1 it starts as
     * "FRAG_1".
     */
    private String currentTag;
    /**
     * Stays null until a fragment is pushed, and onBackPressed skips its reset while it is empty.
     */
    private String backTag;

    private OfflineNaviBar naviBar;
    private int type;

    public interface FragmentCallback {

        /**
         * 当 Fragment 页面切换时需要重新渲染导航栏，如：返回、标题名等
         * 
         * @param title
         */
        void renderTitle(String title);

        /**
         * 当 Fragment 页面切换时需要重新渲染导航栏的编辑、完成状态
         * 
         * @param isDone true：“完成” 状态，false：“编辑” 状态
         */
        void renderEdit(boolean isDone);

        /**
         * 当离线列表 Fragment 的编辑状态改变时需要重新渲染底部批量删除条
         * 
         * @param selectNum 选中的个数
         * @param allNum 总共选项的个数
         */
        void renderBottomBar(int selectNum, int allNum);

        /**
         * 当离线列表 Fragment 的编辑完成时显示离线空间的大小
         */
        void renderBottomStorage();

        /**
         * 当离线列表 Fragment 的编辑进行时显示直播的全选按钮
         */
        void renderBottomDelete();

        /**
         * 当离线列表 Fragment 的编辑完成时显示直播的全部开始按钮
         */
        void renderBottomAllStart();

        /**
         * 开始正在离线的 Fragment
         */
        void startOfflineIngFragment();

        /**
         * 开始离线详情 Fragment
         * 
         * @param id
         * @param title
         */
        void startBookDetailFragment(Long id, String title);

        /**
         * 切换编辑状态时更新导航栏的编辑按钮文字和返回按钮
         */
        void toggle(String itemKey, boolean isShow);

    }

    private FragmentCallback fragmentCallback = new FragmentCallback() {

        @Override
        public void toggle(String itemKey, boolean isShow) {
            // The edit button shows itemKey, and the back button is hidden while isShow is true so
            // back can't be used mid-edit.
            naviBar.renderEdit(itemKey);
            naviBar.setBackVisible(!isShow);
        }

        @Override
        public void renderBottomBar(int selectNum, int allNum) {
            bottomBar.render(selectNum, allNum);
        }

        @Override
        public void renderBottomDelete() {
            bottomBar.renderDelete();
        }

        @Override
        public void renderBottomAllStart() {
            bottomBar.renderAllStart();
        }

        @Override
        public void renderBottomStorage() {
            bottomBar.renderStorage();
        }

        @Override
        public void startBookDetailFragment(Long id, String title) {
            BookResourceFragment fragment = null;
            // Type 0 opens the resource list and type 1 opens the detail screen; any other type
            // opens nothing.
            switch (type) {
            case TYPE_BOOK:
                fragment = BookResourceListFragment.newInstance(id, title);
                break;
            case TYPE_AUDIO:
                fragment = BookResourceDetailFragment.newInstance(id, title);
                break;
            default:
                break;

            }
            if (fragment != null) {
                showBookFragment(fragment, TAG_DETAIL);
            }
        }

        @Override
        public void startOfflineIngFragment() {
        }

        @Override
        public void renderTitle(String title) {
            naviBar.renderTitle(title);
        }

        @Override
        public void renderEdit(boolean isShow) {
            naviBar.renderEdit(isShow);
            // Unless the current tag is TAG_ING, a change of edit state returns the bottom bar to
            // the storage display.
            if (!TAG_ING.equals(currentTag)) {
                bottomBar.renderStorage();
            }
        }

    };

    private void showFragment(OfflineCategoryFragment fragment, String tag) {
        naviBar.renderEdit(true);
        fragment.setDelegate(fragmentCallback);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, fragment, tag).addToBackStack(null).commitAllowingStateLoss();
        setCurrentTag(tag);
    }

    private void showBookFragment(BookResourceFragment fragment, String tag) {
        naviBar.renderEdit(true);
        fragment.setDelegate(fragmentCallback);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, fragment, tag).addToBackStack(null).commitAllowingStateLoss();
        setCurrentTag(tag);
    }

    private void setCurrentTag(String tag) {
        // backTag is always the root tag, for example "FRAG_0" for type 0, so a back press points
        // currentTag at the root fragment.
        backTag = TAG_PREFIX + type;
        currentTag = tag;
    }

    @Override
    public void onBackPressed() {
        // super pops the top fragment, or finishes the activity when nothing is stacked, before
        // the navigation state is restored.
        super.onBackPressed();
        if (!TextUtils.isEmpty(backTag)) {
            resetEditState();
            currentTag = backTag;
            // The bar's view tag is read as an Integer title resource; when it is null the title
            // is left unchanged.
            Integer resId = (Integer) naviBar.getTag();
            if (resId != null) {
                naviBar.renderTitle(resId);
            }
        }
    }

    private void resetEditState() {
        // Restores the "编辑" label that toggle may have replaced, along with the non-editing state.
        naviBar.renderEdit("编辑");
        naviBar.renderEdit(false);
        bottomBar.renderStorage();
        naviBar.setBackVisible(true);
    }

    public static void startActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, OfflineFragmentActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 0, which is TYPE_BOOK.
        type = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_offline);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void initViews() {
        bottomBar = (DeleteBottomBar) findViewById(R.id.bar_bottom);
        naviBar = (OfflineNaviBar) findViewById(R.id.view_navi);
        naviBar.bindActions(this);
        bottomBar.renderStorage();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        OfflineBaseFragment fragment = new OfflineFileFragment();
        currentTag = TAG_PREFIX + type;
        if (fragment != null) {
            naviBar.renderEdit(false);
            transaction.add(R.id.fl_container, fragment, currentTag);
            fragment.setDelegate(fragmentCallback);
        }
        transaction.commitAllowingStateLoss();

    }

    @Override
    protected void bindListeners() {
        bottomBar.bindActions(this);
    }

    @Override
    public void onClick(View v) {
        // Every branch needs the fragment under currentTag to exist and implement
        // EditableFragment, and the start and pause buttons also need an OfflineDownloadFragment.
        EditableFragment editableFragment = (EditableFragment) getSupportFragmentManager()
                .findFragmentByTag(currentTag);
        if (R.id.tv_right == v.getId()) {
            editableFragment.toggle();
        } else if (R.id.btn_selected_all == v.getId()) {
            editableFragment.onAllSelected();
        } else if (R.id.btn_delete == v.getId()) {
            editableFragment.onDeleteClick();
        } else if (R.id.btn_all_start == v.getId()) {
            ((OfflineDownloadFragment) editableFragment).onAllStart();
        } else if (R.id.btn_all_pause == v.getId()) {
            ((OfflineDownloadFragment) editableFragment).onAllPause();
        }
    }
}
