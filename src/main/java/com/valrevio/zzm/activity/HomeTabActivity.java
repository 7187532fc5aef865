/*
 * Hosts the home screen: a ViewPager of three tabs (shelf, recommend, me) bound to a custom tab
 * strip, opening on the tab saved per user or given by the "show_tab_index" extra. On
 * runtime-permission systems the pager is built only after checkPermissions, or the permission
 * result, finds a storage permission granted or all seven granted. Selecting a tab saves its
 * index, clears the shelf red dot, posts TabVisibilityEvent, logs tracker events, and on tab 1
 * shows any pending newcomer red-packet dialog. EventBus callbacks light the shelf dot or start a
 * book sync, and the bottom audio bar mirrors the player service.
 */
package com.valrevio.zzm.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.service.BookApi;
import com.valrevio.permission.PermissionUtil;
import com.valrevio.tools.UpdateManager;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.event.BookSyncEvent;
import com.valrevio.kdtk.event.CommonEvent;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.ui.PagerSlidingTabStrip;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.AudioBackgroundPlayView;
import com.valrevio.kdtk.view.RedDotView;
import com.valrevio.service.MediaPlayerService;
import com.valrevio.zzm.R;
import com.valrevio.zzm.event.TabVisibilityEvent;
import com.valrevio.zzm.fragment.BookShelfFragment;
import com.valrevio.zzm.fragment.HomeFragment;
import com.valrevio.zzm.fragment.MeFragment;
import com.valrevio.zzm.redpacket.RedPacketDialog;
import com.valrevio.zzm.redpacket.RedPacketManager;
import com.valrevio.zzm.navigation.BookNavigator;
import com.valrevio.zzm.home.bookshelf.book.BookSwitcher;
import com.valrevio.zzm.home.recommend.RecommendFragment;
import com.valrevio.zzm.lib.ar.BookUpdateManager;

import java.util.ArrayList;
import java.util.List;

public class HomeTabActivity extends ShareBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, PagerSlidingTabStrip.OnTabReselectedListener {
    /**
     * Title ids in tab order; the length (3) is the page count, and index 0 shelf, 1 recommend, 2
     * me is what onPageSelected, onTabReselected, getTabIcon and the red-dot wiring rely on.
     */
    private static final int[] TAB_TITLES = {R.string.title_shelf, R.string.recommend, R.string.title_me};
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabAdapter tabAdapter;
    /**
     * Time in ms of the last press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime;
    private RedPacketManager redPacketManager;
    private RedPacketDialog redPacketDialog;
    /**
     * Newcomer red-packet result as (newby, showed); null before the callback arrives and again
     * after showNewbyRedPacketDialog consumes it.
     */
    private Pair<Boolean, Boolean> redPacketState;
    /**
     * Same seven permissions in the same order as the int array in checkPermissions, which maps a
     * denied slot i back to entry i here, so both orders must stay aligned.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO};
    /**
     * Loaded per user from AppSettings in onCreate.
     */
    private Long lastReadBookId = Long.valueOf(0);
    /**
     * Tab to show; set from saved settings, the intent extra, onNewIntent and onPageSelected, and
     * read by the red-packet callback to decide whether to show the dialog at once.
     */
    private int currentTabIndex = 0;
    /**
     * 小圆点
     */
    private RedDotView meRedDot, shelfRedDot;

    @Override
    protected int getContainerId() {
        return R.id.container_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with unregister in onDestroy; the onEvent methods below are the receivers.
        EventBus.register(this);

        setContentView(R.layout.activity_home_tab);

        setupViews();

        redPacketManager = new RedPacketManager(this);
        redPacketDialog = new RedPacketDialog(this);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_strip);
        audioBackgroundPlayView = (AudioBackgroundPlayView) findViewById(R.id.view_bg_play);
        // Both the last-read book and the tab index are stored per user id, so each account
        // restores its own tab.
        lastReadBookId = AppSettings.getInstance().getHomeLastReadBookId(UserManager.getInstance().getUserId());
        this.currentTabIndex = AppSettings.getInstance().getHomeCurShowTabIndex(UserManager.getInstance().getUserId());
        // An explicit extra overrides the saved tab; hasExtra is checked first, so the default 0
        // never applies here.
        if (getIntent().hasExtra("show_tab_index")) {
            this.currentTabIndex = getIntent().getIntExtra("show_tab_index", 0);
        }
        // On runtime-permission systems pager setup waits on the permission check; otherwise it is
        // built at once.
        if (PermissionUtil.isRequestPermissionRunTime()) {
            checkPermissions();
        } else {
            initViewPager();
        }
        UpdateManager.getInstance().checkVersion(false);
        BookUpdateManager.getInstance().checkBookUpdate();
        // backgroundPlayer comes from the base class and may be null; when present it is given the
        // bottom play bar view.
        if (backgroundPlayer != null) {
            backgroundPlayer.setBackgroundPlayView(audioBackgroundPlayView);
        }
        // The dialog appears when the callback lands while tab 1 is current, or later when tab 1
        // is selected.
        getNewbyRedPacket();
        updatePlayerBar();
    }

    @Override
    protected void onDestroy() {
        UpdateManager.getInstance().destory();
        EventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the shelf is in edit mode, back only leaves edit mode; with no adapter yet the
        // exit logic runs directly.
        if (tabAdapter != null && tabAdapter.getBookShelfFragment() != null) {
            BookShelfFragment bookShelfFragment = tabAdapter.getBookShelfFragment();
            if(bookShelfFragment.isEditing()) {
                bookShelfFragment.renderNormal();
            } else {
                handleBackPress();
            }
        } else {
            handleBackPress();
        }
    }

    private void handleBackPress() {
        // Two presses within 2000 ms exit: presses at 10000 and 11500 finish the activity, while a
        // second press at 12500 shows the toast again and restarts the window from 12500.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            CustomToast.showToast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    private void setupViews() {

    }

    /**
     * Each call makes a fresh TabAdapter and rebinds pager and strip; it can be reached from
     * onCreate, checkPermissions, requestPermissions and onRequestPermissionsResult.
     */
    private void initViewPager() {
        tabAdapter = new TabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabAdapter);
        // A limit of count minus one (2 for 3 pages) keeps every page alive, so the shelf fragment
        // and its state survive tab switches.
        viewPager.setOffscreenPageLimit(tabAdapter.getCount() - 1);
        tabStrip.setOnPageChangeListener(this);
        tabStrip.setOnTabReselectedListener(this);
        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(currentTabIndex);
    }

    @SuppressWarnings("unused")
    public void onEvent(CommonEvent commonEvent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewPager.getCurrentItem() != 0) {
                    shelfRedDot.showRedDot();
                }
            }
        });
    }

    /**
     * 书架未同步时直接从服务器同步书籍
     *
     * @param bookSyncEvent event
     */
    @SuppressWarnings("unused")
    public void onEvent(BookSyncEvent bookSyncEvent) {
        BookShelfFragment shelfFragment = tabAdapter != null ? tabAdapter.getBookShelfFragment() : null;
        // The shelf fragment handles the sync when it exists and syncBooksFromServer returns true;
        // otherwise BookApi syncs the user's books directly with arguments null and true.
        if (shelfFragment == null || !shelfFragment.syncBooksFromServer()) {
            BookApi.getInstance().syncMyBooks(null, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra here falls back to tab 0, unlike onCreate, which keeps the saved tab.
        this.currentTabIndex = intent.getIntExtra("show_tab_index", 0);
        viewPager.setCurrentItem(this.currentTabIndex);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        ArrayList<String> unGrantList = new ArrayList<>();
        // This local array shadows the permissions field; slot i holds the grant result for
        // this.permissions[i].
        int permissions[] = new int[7];
        permissions[0] = PermissionUtil.checkPermissionGrant(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions[1] = PermissionUtil.checkPermissionGrant(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions[2] = PermissionUtil.checkPermissionGrant(this, Manifest.permission.CAMERA);
        permissions[3] = PermissionUtil.checkPermissionGrant(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions[4] = PermissionUtil.checkPermissionGrant(this, Manifest.permission.ACCESS_FINE_LOCATION);
        permissions[5] = PermissionUtil.checkPermissionGrant(this, Manifest.permission.READ_PHONE_STATE);
        permissions[6] = PermissionUtil.checkPermissionGrant(this, Manifest.permission.RECORD_AUDIO);
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i] != PackageManager.PERMISSION_GRANTED) {
                // this.permissions is the name field, so the denied name at the same index is
                // collected.
                unGrantList.add(this.permissions[i]);
            }
        }
        // With all seven granted, the pager is built and nothing is requested.
        if (unGrantList.isEmpty()) {
            initViewPager();
        } else {
            String[] unGranted = new String[unGrantList.size()];
            unGranted = unGrantList.toArray(unGranted);
            // Either storage permission is enough to build the pager now while the missing ones
            // are still requested; with neither held, the pager waits for
            // onRequestPermissionsResult.
            if (permissions[0] == PackageManager.PERMISSION_GRANTED || permissions[1] == PackageManager.PERMISSION_GRANTED) {
                initViewPager();
            }
            requestPermissions(unGranted);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissions(String[] permissions) {
        // The system is asked (request code 0) only while the saved flag is false; the flag is set
        // once a result grants every requested permission, after which the pager is built without
        // asking.
        if (!AppSettings.getInstance().existPermissionForMarshmallow()) {
            ActivityCompat.requestPermissions(this, permissions, 0);
        } else {
            initViewPager();
        }
    }

    @Override
    public void onTabReselected(int position) {
        // Only the recommend tab (1) reacts to a repeated tap, by reloading its list.
        switch (position) {
            case 1:
                tabAdapter.refreshRecommend();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the app as being in a second-level activity when state is saved; onResume sets it
        // back to false.
        AppSettings.getInstance().setIsInSecondLevelActivity(true);
    }

    /**
     * Fragments are made once in the constructor and kept in a list ordered home, recommend, me to
     * match TAB_TITLES; the shelf fragment is not in the list but set as child of the home
     * fragment and held separately for back-press and sync handling.
     */
    private class TabAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
        private List<Fragment> fragments;
        private HomeFragment homeFragment;
        private BookShelfFragment bookShelfFragment;
        private RecommendFragment recommendFragment;

        private BookShelfFragment.BookShelfDelegate bookShelfDelegate = new BookShelfFragment.BookShelfDelegate() {
            @Override
            public void onItemClick(BookDTO bookDTO) {
                BookNavigator.toBookDetailActivity(HomeTabActivity.this, bookDTO);
            }

            @Override
            public void onLookAroundClick() {
                // The shelf's look-around action jumps to the recommend tab at index 1.
                viewPager.setCurrentItem(1);
            }
        };

        private BookSwitcher.BookSwitchDelegate bookSwitchDelegate = new BookSwitcher.BookSwitchDelegate() {

            @Override
            public boolean isSwitchBook() {
                // Always reports that no book switch is wanted.
                return false;
            }

        };

        TabAdapter(FragmentManager fm) {
            super(fm);
            homeFragment = new HomeFragment();
            bookShelfFragment = new BookShelfFragment();
            homeFragment.setChild(bookShelfFragment);
            recommendFragment = new RecommendFragment();

            fragments = new ArrayList<>();
            fragments.add(homeFragment);
            fragments.add(recommendFragment);
            MeFragment meFragment = new MeFragment();
            // meDelegate is an activity field initialised when the activity object is constructed,
            // so it is already set when the adapter is built.
            meFragment.setMeFragmentDelegate(meDelegate);
            fragments.add(meFragment);

            bookShelfFragment.setDelegate(bookShelfDelegate);

        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        BookShelfFragment getBookShelfFragment() {
            return bookShelfFragment;
        }

        @Override
        public int getCount() {
            // The count comes from TAB_TITLES, so each fragment in the list needs a matching title
            // entry.
            return TAB_TITLES.length;
        }

        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            RadioButton tabView = (RadioButton) LayoutInflater.from(HomeTabActivity.this).inflate(R.layout.view_home_tab_item, parent, false);
            View renderView = tabView;
            tabView.setText(getString(TAB_TITLES[position]));
            tabView.setTag(position);
            StateListDrawable stateListDrawable = getTabIcon(position);
            if (stateListDrawable != null) {
                UiUtils.setCompoundDrawablesWithIntrinsicBounds(tabView, null, stateListDrawable, null, null);
            }
            // The last tab (me) and first tab (shelf) are wrapped in a hidden RedDotView that is
            // returned instead of the radio button, which is why tabSelected and tabUnselected
            // check both types.
            if (position == TAB_TITLES.length - 1) {
                meRedDot = new RedDotView(HomeTabActivity.this);
                meRedDot.renderRedDot(tabView);
                meRedDot.dismissRedDot();
                renderView = meRedDot;
            }else if(position == 0){
                shelfRedDot = new RedDotView(HomeTabActivity.this);
                shelfRedDot.renderRedDot(tabView);
                shelfRedDot.dismissRedDot();
                renderView = shelfRedDot;
            }
            return renderView;
        }

        /**
         * Gives each tab a normal and checked icon pair; positions outside 0 to 2 get null and
         * that tab shows text only.
         */
        private StateListDrawable getTabIcon(int position) {
            StateListDrawable stateListDrawable = null;
            switch (position) {
                case 0:
                    stateListDrawable = UiUtils.getStateListDrawable(R.drawable.icon_tab_shelf, R.drawable.icon_tab_shelf_checked);
                    break;
                case 1:
                    stateListDrawable = UiUtils.getStateListDrawable(R.drawable.icon_tab_recommend, R.drawable.icon_tab_recommend_checked);
                    break;

                case 2:
                    stateListDrawable = UiUtils.getStateListDrawable(R.drawable.icon_tab_me, R.drawable.icon_tab_me_checked);
                    break;

                default:
                    break;
            }

            return stateListDrawable;
        }

        @Override
        public void tabSelected(View tabView) {
            // Tabs 0 and 2 are RedDotView wrappers; tab 1 is the bare RadioButton, so the cast
            // depends on that layout.
            if (tabView instanceof RedDotView) {
                ((RedDotView) tabView).setChecked(true);
            } else {
                ((RadioButton) tabView).setChecked(true);
            }
        }

        @Override
        public void tabUnselected(View tabView) {
            if (tabView instanceof RedDotView) {
                ((RedDotView) tabView).setChecked(false);
            } else {
                ((RadioButton) tabView).setChecked(false);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Matched by identity: a listed fragment keeps its index, anything else returns
            // POSITION_NONE so the pager drops it on a data change.
            for (int i = 0; i < fragments.size(); i++) {
                Object fragment = fragments.get(i);
                if (fragment == object) {
                    return i;
                }
            }

            return POSITION_NONE;
        }

        void refreshRecommend() {
            recommendFragment.refreshList();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }

    }

    /**
     * The callback only stores the result; the dialog shows at once when tab 1 is current,
     * otherwise onPageSelected(1) shows it later.
     */
    public void getNewbyRedPacket() {
        redPacketManager.getNewbyRedPacket(new RedPacketManager.RedPacketCallback() {
            @Override
            public void showNewbyRedPacket(boolean newby, boolean showed) {
                redPacketState = Pair.create(newby, showed);
                if (currentTabIndex == 1) {
                    showNewbyRedPacketDialog();
                }
            }
        });
    }

    private void showNewbyRedPacketDialog() {
        // The state is used once: it is cleared whether or not a dialog was shown, so returning to
        // tab 1 shows nothing until getNewbyRedPacket runs again.
        if (redPacketState != null) {
            // second true means already shown; first chooses the dialog mode and which shown-flag
            // is saved.
            if (!redPacketState.second) {
                //网络埋点--同时统计弹领红包弹框出现和使用红包弹框出现
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_RECOMMEND_NEWPERSON_COUPON_SHOW, 0L, "");
                redPacketDialog.show(redPacketState.first);
                if (redPacketState.first) {
                    redPacketManager.setHasShownUseRedPacket();
                } else {
                    redPacketManager.setHasShownGetRedPacket();
                }
            }
            redPacketState = null;
        }
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Saved per user so the next onCreate reopens this tab.
        this.currentTabIndex = position;
        AppSettings.getInstance().setHomeCurShowTabIndex(currentTabIndex, UserManager.getInstance().getUserId());
        switch (position) {
            case 0:
                shelfRedDot.dismissRedDot();
                break;
            case 1:
                showNewbyRedPacketDialog();
                EventBus.postEvent(new TabVisibilityEvent(true));
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_TAB_CATEGORY, 0L, null);
                break;
            // Tab 2 has no break, so after logging it also runs the default branch and posts
            // TabVisibilityEvent(false); tab 0 posts nothing.
            case 2:
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_TAB_ME, 0L, null);
            default:
                EventBus.postEvent(new TabVisibilityEvent(false));
                break;
        }
    }

    @Override public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int indexOfStorage;
        int permissionSuccessCount;
        switch (requestCode) {
            case 0:
                // The pager is built as soon as a granted storage permission is found, and the
                // break stops the scan so this loop builds it at most once.
                for (indexOfStorage = 0; indexOfStorage < permissions.length; indexOfStorage++) {
                    if ((permissions[indexOfStorage].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                            || permissions[indexOfStorage].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            && grantResults[indexOfStorage] == PackageManager.PERMISSION_GRANTED) {
                        initViewPager();
                        break;
                    }
                }
                // When every requested permission was granted the flag is saved and later launches
                // skip the request: 3 of 3 granted saves it, 2 of 3 does not.
                permissionSuccessCount = 0;
                for (indexOfStorage = 0; indexOfStorage < grantResults.length; indexOfStorage++) {
                    if (grantResults[indexOfStorage] == PackageManager.PERMISSION_GRANTED) {
                        permissionSuccessCount++;
                    }
                }
                if (permissionSuccessCount == grantResults.length) {
                    AppSettings.getInstance().setPermissionForMarshmallow(true);
                }
                break;
            default:
                break;
        }
    }

    private MeFragment.MeFragmentDelegate meDelegate = new MeFragment.MeFragmentDelegate() {
        @Override
        public void showRedDot(boolean show) {
            // meRedDot is null until the me tab view exists; calls before that are ignored.
            if (meRedDot != null) {
                if (show) {
                    meRedDot.showRedDot();
                } else {
                    meRedDot.dismissRedDot();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming on tab 1 reports the recommend tab visible again, matching the event posted by
        // onPageSelected.
        if (viewPager.getCurrentItem() == 1) {
            EventBus.postEvent(new TabVisibilityEvent(true));
        }
        AppSettings.getInstance().setIsInSecondLevelActivity(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing on tab 1 reports it hidden, the counterpart of onResume.
        if (viewPager.getCurrentItem() == 1) {
            EventBus.postEvent(new TabVisibilityEvent(false));
        }
    }

    /**
     * 主界面底部播放条
     */
    private void updatePlayerBar() {
        // A null service hides the bar; otherwise it is shown, with title and state drawn only
        // when the service has them.
        MediaPlayerService mediaPlayerService = ServiceUtil.getPlayerService();
        if (mediaPlayerService != null) {
            audioBackgroundPlayView.setVisibility(View.VISIBLE);
            if(mediaPlayerService.getCurrentItem() != null){
                audioBackgroundPlayView.render(mediaPlayerService.getCurrentItem().getTitle());
            }
            if(mediaPlayerService.getState() != null){
                audioBackgroundPlayView.renderState(mediaPlayerService.getState().name(), mediaPlayerService.isPlaying());
            }
        } else {
            audioBackgroundPlayView.setVisibility(View.GONE);
        }
    }
}
