/*
 * Hosts the audio player screen: it creates or reuses a PlayerFragment, builds an
 * AudioPlayerPresenter, and hands the presenter to the fragment, while this activity acts as the
 * presenter's PlayerView for the title, sharing, countdown, mode switches and pausing. Lifecycle
 * callbacks are forwarded to the presenter. The global AppPaths.playMode (16 or 17) decides which
 * menu items exist and whether playback resumes on return. The static singleAudio flag, set by the
 * playResourceAudio launchers, carries over into the next onCreate. The skin mode in AppSettings
 * drives the colours and icons of the top bar and the root background.
 */
package com.valrevio.kdtk.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.diagnosis.model.NetworkType;
import com.valrevio.feedback.helper.FeedbackHelper;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.dialog.MenuDialog;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.fragment.PlayerFragment;
import com.valrevio.kdtk.ui.ShareDialog;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.AppPaths;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.media.MediaItem;
import com.valrevio.permission.PermissionUtil;
import com.valrevio.widget.MarqueeTextView;

import java.util.List;

public class AudioPlayerActivity extends ShareBaseActivity implements View.OnClickListener, PlayerContract.PlayerView {
    private static final String TAG = "AudioPlayerActivity";

    // 音频播放相关接口实现
    private AudioPlayerPresenter presenter;

    /**
     * Intent extra holding the playlist index to start with; onCreate rewrites it from the saved
     * "cur_index" so a recreated activity resumes the same item.
     */
    public static final String INDEX_TO_PLAY_ON_CREATE_KEY = "index_to_play_on_create";

    // 顶部控制区按钮
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView moreButton;

    private TextView titleView;

    private View titleBottomLine;
    // 分享面板
    private ShareDialog sharePanel;

    // 菜单对话框
    private MenuDialog menuDialog;

    // 反馈选项对话框
    private OptionDialog optionDialog;

    /**
     * Order matters: the option listener maps the clicked index straight into this array, treats
     * index 5 as free-text feedback and 6 as cancel, and getPingResults attaches ping data only
     * for index 4 (cannot play).
     */
    final int[] optionTips = new int[]{
            R.string.tip_audio_lose_lrc,
            R.string.tip_audio_lrc_sound_out_of_sync,
            R.string.tip_audio_poor_quality,
            R.string.tip_audio_content_error,
            R.string.tip_audio_cannot_play,
            R.string.tip_video_other,
            R.string.cancel};

    // 根View
    private View rootView;

    private PlayerFragment playFragment;

    private FragmentManager fragmentManager;

    /**
     * BeanManager key under which onSaveInstanceState stores the playlist, since the list itself
     * is not written into the Bundle.
     */
    public static final String AUDIO_LIST_KEY = "audio_list";

    /**
     * Static, so it is shared by every instance: playResourceAudio sets it before launching and
     * onCreate passes it to the fragment.
     */
    private static boolean singleAudio = false;

    /**
     * Set by forceToPause when it stops audio that was playing; onResume consumes it to restart
     * playback once the user returns.
     */
    private boolean resumePlayPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        // Bundle.getInt returns 0 when "cur_index" was never saved (onSaveInstanceState skips it
        // for a null playlist), so a recreated activity then starts from the first item.
        if (savedInstanceState != null) {
            getIntent().putExtra(INDEX_TO_PLAY_ON_CREATE_KEY, savedInstanceState.getInt("cur_index"));
        }

        fragmentManager = getSupportFragmentManager();
        // After recreation the system restores the old fragment, so it is reused here; a new one
        // is added only on a first start, which avoids stacking two fragments in the container.
        playFragment = (PlayerFragment) fragmentManager.findFragmentById(R.id.layout_container);


        if (playFragment == null) { // 创建手机播放fragment
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            playFragment = new PlayerFragment();
            fragmentTransaction.add(R.id.layout_container, playFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        // Dereferences the views found in initViews, so those must already be assigned at this
        // point.
        applySkinColors();

        presenter = new AudioPlayerPresenter();
        presenter.setContext(this);
        presenter.setMainPlayView(this);
        // The presenter must have its context and view before onCreate, and the fragment gets it
        // afterwards so it sees an initialised presenter.
        presenter.onCreate(savedInstanceState);
        playFragment.setPresenter(presenter);
        playFragment.isSingleAudio(singleAudio);
        // Every launch starts in mode 16; switchMode can change it later.
        AppPaths.playMode = 16;
        // On runtime-permission systems the telephony setup waits for READ_PHONE_STATE; request
        // code 4 is matched in onRequestPermissionsResult, where only a grant calls
        // initTelephonyManager.
        if (PermissionUtil.isRequestPermissionRunTime()) {
            int hasPhoneStatePermission = PermissionUtil.checkPermissionGrant(this,
                    Manifest.permission.READ_PHONE_STATE);
            if (hasPhoneStatePermission == PackageManager.PERMISSION_GRANTED) {
                presenter.initTelephonyManager();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_PHONE_STATE}, 4);
            }
        } else {
            presenter.initTelephonyManager();
        }
    }

    @Override
    public void onBackPressed() {
        BeanManager.getParam(AUDIO_LIST_KEY);
        super.onBackPressed();
        // Placed after super.onBackPressed so the exit animation applies to the finishing
        // activity; only screens opened with "isFromBg" slide out downward.
        if (isFromBackground()) {
            overridePendingTransition(0, R.anim.out_to_bottom_fade);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    presenter.initTelephonyManager();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        rootView = findViewById(R.id.root_view);
        backButton = (ImageView) findViewById(R.id.iv_arrow_left);
        titleBottomLine = findViewById(R.id.title_bottom_line);
        titleView = (MarqueeTextView) findViewById(R.id.tvTitle);
        shareButton = (ImageView) findViewById(R.id.share);
        moreButton = (ImageView) findViewById(R.id.more);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        sharePanel = createSharePanel();
        sharePanel.setTitle(getString(R.string.title_share_audio));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both the list and the index are saved only when a playlist exists.
        if (presenter.getPlayList() != null) {
            BeanManager.addParam(AUDIO_LIST_KEY, presenter.getPlayList());
            outState.putInt("cur_index", presenter.getCurrentIndex());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected int getStatusBarColor() {
        return super.getStatusBarColor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // Only mode 16 resumes automatically. The flag is cleared on every resume, so a later
        // resume without a new forceToPause never restarts playback.
        if (AppPaths.playMode == 16 && resumePlayPending) { // 因跳转其他页面而暂停，返回后恢复
            presenter.onPlayClicked(); // 自动播放
        }
        resumePlayPending = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onClick(View view) {
        if (view == shareButton) {
            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_SHARE, 0L, null);
            presenter.onShareClicked();
        } else if (view == moreButton) {
            showMenuDialog();
        }
    }

    public static void playResourceAudio(Context context, List<ResourceDTO> resources, int indexToPlay) {
        // Throws on a null list; a list of exactly one item marks the next screen as single-audio.
        singleAudio = resources.size() == 1;
        AudioActivityLauncher launcher = new AudioActivityLauncher(context);
        launcher.setResourcesToPlay(resources);
        launcher.setItemToPlay(indexToPlay);
        launcher.launch();
    }

    public void goBackToPlayFragment() {
    }

    public void moveToRepeatFragment() {
    }

    /**
     * Same as the other overload but launches through launchFrom with the caller's source tag.
     */
    public static void playResourceAudio(Context context, List<ResourceDTO> resources, int indexToPlay, String from) {
        singleAudio = resources.size() == 1;
        AudioActivityLauncher launcher = new AudioActivityLauncher(context);
        launcher.setResourcesToPlay(resources);
        launcher.setItemToPlay(indexToPlay);
        launcher.launchFrom(from);
    }

    private ShareDialog createSharePanel() {
        // The panel asks for its content lazily, so each share type gets whatever the presenter
        // builds for the current item at the moment of sharing.
        return new ShareDialog(this) {

            @Override
            public ShareMedia getSocialShareMedia(int type) {
                return presenter.getShareContent(type);
            }
        };
    }

    private void showOptionDialog() {
        // The dialog and its listener are created once and reused; later calls only refresh and
        // show it.
        if (optionDialog == null) {
            optionDialog = new OptionDialog(this);
            optionDialog.setOptions(optionTips);

            optionDialog.addOnOptionListener(new OnOptionListener() {
                @Override
                public void onOption(int optionIndex) {
                    switch (optionIndex) {
                        // "Other": pauses playback and opens the free-text feedback screen for the
                        // current item's book.
                        case 5:
                            if (presenter.getCurPlayItemResourceDTO() != null) {
                                forceToPause();
                                FeedbackNavigator.toFeedbackMoreWordsActivity(AudioPlayerActivity.this, presenter.getCurPlayItemResourceDTO(), false, presenter.getCurPlayItemResourceDTO().getBookId(), UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_BOOK);
                            }
                            break;
                        case 6:
                            break;
                        // Indices 0 to 4 send a predefined report. For example, index 4 resolves
                        // to tip_audio_cannot_play and, with a network connection, sends the
                        // stored ping results along with it.
                        default:
                            if (NetworkType.isNetworkNoConnection()) {
                                CustomToast.showToast(AudioPlayerActivity.this.getString(R.string.network_error_try_again_later));
                            } else {
                                feedbackPlayError(optionTips[optionIndex], getPingResults(optionIndex));
                            }
                            break;
                    }
                }
            });
        }

        optionDialog.refreshUI();
        if (!optionDialog.isShowing()) {
            optionDialog.show();
        }
    }

    private void feedbackPlayError(int resTip, String pingResult) {
        // Does nothing when no item is playing. The seller report is skipped for the cannot-play
        // tip, but the general feedback is always sent with the current play URL, or null if no
        // item exists.
        if (presenter.getCurPlayItemResourceDTO() != null) {
            if (resTip != R.string.tip_audio_cannot_play) {
                FeedbackHelper.feedBackToSeller(presenter.getCurPlayItemResourceDTO().getId(), getString(resTip));
            }
            MediaItem curItem = presenter.getCurrentItem();
            FeedbackHelper.feedBack(presenter.getCurPlayItemResourceDTO().getBookId(), presenter.getCurPlayItemResourceDTO(), "", getString(resTip), pingResult, curItem != null ? curItem.getPlayUrl() : null, UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_BOOK);
        }
    }


    private void showMenuDialog() {
        // Unlike the option dialog, the menu listener is set again on every show, and refreshUI
        // gets the current mode and countdown so the items match the mode.
        if (menuDialog == null) {
            menuDialog = new MenuDialog(this);
        }

        menuDialog.refreshUI(AppPaths.playMode, presenter.getCountDownDuration());
        menuDialog.setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Menu indices differ by mode. Mode 16 has timer, skin, error and export at 0 to
                // 3; mode 17 has only skin at 0 and error at 1.
                if (AppPaths.playMode == 16) {
                    switch (index) {
                        case 0:
                            if (AppPaths.playMode == 16) {
                                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_TIMER, 0L, null);
                                presenter.onCountDownClicked();
                            }
                            break;

                        case 1:
                            // 切换皮肤
                            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_TALK_CHANGESKIN, 0L, null);
                            int skinType = AppSettings.getInstance().getSkinMode();
                            // Toggles the skin: 0 becomes 1, and any other value becomes 0.
                            if (skinType == 0) {
                                AppSettings.getInstance().setSkinMode(1);
                            } else {
                                AppSettings.getInstance().setSkinMode(0);
                            }
                            refreshSkin();
                            break;

                        case 2:
                            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_ERROR, 0L, null);
                            showOptionDialog();
                            break;
                        case 3:
                            // Reads the book id from the item the presenter is currently playing.
                            Long bookId = presenter.getCurrentItem().getResourceDTO().getBookId();
                            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_BATCHDOWN, bookId, null);
                            // Pauses before leaving so playback can resume on return.
                            forceToPause();
                            FeedbackNavigator.toExportDescriptionActivity(AudioPlayerActivity.this, bookId, UserManager.getInstance().isTeacher());
                            break;
                    }
                } else if (AppPaths.playMode == 17) {
                    switch (index) {
                        case 0:
                            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_TALK_CHANGESKIN, 0L, null);
                            int skinType = AppSettings.getInstance().getSkinMode();
                            if (skinType == 0) {
                                AppSettings.getInstance().setSkinMode(1);
                            } else {
                                AppSettings.getInstance().setSkinMode(0);
                            }
                            refreshSkin();
                            break;
                        case 1:
                            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_ERROR, 0L, null);
                            showOptionDialog();
                            break;
                    }
                }
            }

        });

        if (!menuDialog.isShowing()) {
            menuDialog.show();
        }
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void showSharePanel() {
        sharePanel.refreshUI();
        sharePanel.show();
    }

    @Override
    public void setShareEnable(boolean enable) {
        shareButton.setEnabled(enable);
        // Disabled share is shown at 30% opacity instead of being hidden.
        ViewHelper.setAlpha(shareButton, enable ? 1 : 0.3f);
    }

    @Override
    public void hideSharePanel() {
    }

    @Override
    public void launchActivity() {
        // REORDER_TO_FRONT brings an existing instance of this activity to the front instead of
        // stacking a new one, and the extra passes the service's current index.
        Intent intent = new Intent(this, AudioPlayerActivity.class);
        intent.putExtra(AudioPlayerActivity.INDEX_TO_PLAY_ON_CREATE_KEY, ServiceUtil.getCurrentItemIndex());
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void showToast(String message) {
        CustomToast.showToast(message);
    }

    @Override
    public void switchMode(int mode) {
        // The mode is stored globally, and onResume, showMenuDialog and setCountDownTime read it
        // back; values other than 16 and 17 are stored without further action.
        AppPaths.playMode = mode;
        if (mode == 16) {
            goBackToPlayFragment();
        } else if (mode == 17) {
            moveToRepeatFragment();
        }
    }

    @Override
    public void setCountDownTime(final long time) {
        // Updates only menu item 0, which is the timer in mode 16, and only once the menu dialog
        // has been built.
        if (AppPaths.playMode == 16 && menuDialog != null) {
            final TextView tv = menuDialog.getMenuTextView(0);
            if (tv != null) {
                // runOnUiThread runs the update immediately on the UI thread or posts it there
                // from any other thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The time is in milliseconds and is converted to seconds: 90000 becomes
                        // length2Time(90). Zero or less restores the default countdown label.
                        tv.setText(time > 0 ? UiUtils.length2Time(time / 1000) : getString(R.string.count_down));
                    }
                });
            }
        }
    }

    @Override
    public void forceToPause() {
        // When background play is allowed nothing happens and audio keeps running while another
        // screen is open.
        if (!AppSettings.getInstance().isAllowBackgroundPlay()) {
            if (playFragment != null && !playFragment.hasPlayButtonShown()) {// 当前处于播放状态则返回的时候自动播放
                resumePlayPending = true;
            }
            presenter.onPauseClicked();
        }
    }

    @Override
    public void setPresenter(PlayerContract.PlayerPresenter presenter) {

    }

    /**
     * Called after a skin toggle: recolours the bar and then has the fragment swap its play icon
     * to match.
     */
    private void refreshSkin() {
        // 染色
        applySkinColors();
        // 切换播放按钮
        refreshPlayIcon();
    }

    private void applySkinColors() {
        int skin = AppSettings.getInstance().getSkinMode();
        // Skin 0 is the light theme with selector backgrounds. Any other value uses white text, a
        // bitmap background and no button backgrounds, since setBackgroundResource(0) removes a
        // view's background.
        if (skin == 0) {
            titleView.setTextColor(Color.BLACK);
            rootView.setBackgroundColor(Color.WHITE);
            titleBottomLine.setBackgroundColor(getResources().getColor(R.color.color_dd));
            backButton.setImageResource(isFromBackground() ? R.drawable.button_back_down : R.drawable.button_back);
            shareButton.setImageResource(R.drawable.ic_share_blue);
            moreButton.setImageResource(R.drawable.ic_more_dot);
            setBackgroundResOrColor(backButton, R.drawable.selector_button);
            setBackgroundResOrColor(shareButton, R.drawable.selector_button);
            setBackgroundResOrColor(moreButton, R.drawable.selector_button);
        } else {
            titleView.setTextColor(Color.WHITE);
            loadSkinBackground();
            titleBottomLine.setBackgroundColor(UiUtils.getColor(R.color.color_dd_alpha_percent_35));
            backButton.setImageResource(isFromBackground() ? R.drawable.actionbar_ic_back_white_down : R.drawable.actionbar_ic_back_white);
            backButton.setBackgroundColor(Color.TRANSPARENT);
            shareButton.setImageResource(R.drawable.ic_share_skin);
            moreButton.setImageResource(R.drawable.ic_more_skin);
            setBackgroundResOrColor(backButton, 0);
            setBackgroundResOrColor(shareButton, 0);
            setBackgroundResOrColor(moreButton, 0);
        }
    }

    // 值为 -1 时作为颜色设置，否则作为背景资源设置
    private void setBackgroundResOrColor(View view, int backgroundResOrColor) {
        // -1 as an ARGB int is 0xFFFFFFFF, which is opaque white.
        if (backgroundResOrColor != -1) {
            view.setBackgroundResource(backgroundResOrColor);
        } else {
            view.setBackgroundColor(backgroundResOrColor);
        }
    }

    /**
     * 加载活动背景图片
     */
    private void loadSkinBackground() {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        //设置为true,先读取图片大小，不分配内存
        bitmapOptions.inJustDecodeBounds = true;
        // This bounds-only pass allocates no pixels, and the dimensions it reads are not used
        // afterwards.
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_bg_skin,
                bitmapOptions);
        //图片内存比实际内存小的倍数
        bitmapOptions.inSampleSize = 8;
        //设置为false,分配内存
        bitmapOptions.inJustDecodeBounds = false;
        // A sample size of 8 scales each side to one eighth, for example 1080x1920 to 135x240,
        // which is 1/64 of the memory. If decoding fails, the previous background stays.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bg_skin,
                bitmapOptions);
        if (null != bitmap) {
            BitmapDrawable bd = new BitmapDrawable(getResources(),
                    bitmap);
            // View.setBackground exists from API 16; older versions fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT > 15) {
                rootView.setBackground(bd);
            } else {
                rootView.setBackgroundDrawable(bd);
            }
        }
    }


    private void refreshPlayIcon() {
        playFragment.changeIcon();
    }


    /**
     * Only index 4, the cannot-play option, attaches ping data, taken from the "pingResults" bean;
     * every other option sends null.
     */
    private String getPingResults(int optionIndex) {
        String pingResults = null;
        if (optionIndex == 4) {
            pingResults = (String) BeanManager.getBean("pingResults");
        }
        return pingResults;
    }

    private boolean isFromBackground() {
        // Absent the extra, false is returned; the flag picks the downward back icon and the
        // fade-out exit animation.
        return getIntent().getBooleanExtra("isFromBg", false);
    }
}
