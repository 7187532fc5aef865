/*
 * Hosts the lesson audio player screen: it puts a PlayerFragment in the layout container, builds
 * an AudioPlayerPresenter, and forwards lifecycle callbacks, clicks and menu choices to that
 * presenter, which calls back through the PlayerContract.PlayerView methods below. The static
 * currentMode (18 for play, 17 for repeat, as switchMode routes them) decides which menu layout
 * and handlers apply and whether paused playback is resumed. resumePending links forceToPause to
 * onResume so that a forced pause can be undone on return. A day/skin toggle stored in AppSettings
 * restyles the title bar and background, and an error-feedback dialog sends problem reports for
 * the current resource.
 */
package com.valrevio.zzm.lesson.audio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.valrevio.permission.PermissionUtil;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.AudioPlayerPresenter;
import com.valrevio.kdtk.activity.PlayerContract;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.dialog.MenuDialog;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.ui.ShareDialog;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.media.MediaItem;
import com.valrevio.widget.MarqueeTextView;

/**
 * 音频播放器
 */

public class LessonAudioPlayerActivity extends ShareBaseActivity implements
        View.OnClickListener, PlayerContract.PlayerView {
    private static final String TAG = "AudioPlayerActivity";

    private View rootView;

    private TextView titleView;

    private ImageView leftArrow;
    private ImageView shareButton;
    private ImageView moreButton;

    private ShareDialog sharePanel;
    private MenuDialog menuDialog;
    private OptionDialog optionDialog;

    /**
     * Reused from the fragment manager after recreation, so only one player fragment is ever added
     * to the container.
     */
    private PlayerFragment playerFragment;

    private FragmentManager fragmentManager;

    /**
     * 当前处于的模式,是跟读模式还是播放模式
     */
    public static int currentMode;

    private View titleBottomLine;

    /**
     * Lesson id from the launching intent, defaulting to 0; it is sent with every feedback report.
     */
    private Long entityId;

    private AudioPlayerPresenter presenter;

    /**
     * Set by forceToPause and consumed by the next onResume, which restarts playback only in play
     * mode and then clears it.
     */
    private boolean resumePending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        // After process or config recreation, the saved index is copied into the intent so that
        // the presenter and fragment can start from the same track; the list itself is kept in
        // BeanManager by onSaveInstanceState.
        if(null != savedInstanceState) {
            getIntent().putExtra("index_to_play_on_create", savedInstanceState.getInt("cur_index"));
        }
        fragmentManager = getSupportFragmentManager();
        playerFragment = (PlayerFragment) fragmentManager
                .findFragmentById(R.id.layout_container);
        // A fragment found by id means the system restored it, so adding another would stack two
        // players.
        if (playerFragment == null) {

            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            playerFragment = new PlayerFragment();

            fragmentTransaction.add(R.id.layout_container, playerFragment);
            // Allowing state loss lets the commit succeed even if the activity state has already
            // been saved.
            fragmentTransaction.commitAllowingStateLoss();
        }

        // applySkin reads the views assigned in bindViews, so those fields must already be bound
        // at this point.
        applySkin();

        // The presenter needs the context and view before its own onCreate, and the fragment is
        // given the same presenter so both share one playback state.
        presenter = new AudioPlayerPresenter();
        presenter.setContext(this);
        presenter.setMainPlayView(this);
        presenter.onCreate(savedInstanceState);
        playerFragment.setPresenter(presenter);

        // Every new screen starts in play mode, overwriting the static value left by any earlier
        // instance.
        currentMode = 18;

        // The phone-state listener is set up at once when the permission is already held or
        // runtime permissions do not apply; otherwise it waits for onRequestPermissionsResult.
        if (PermissionUtil.isRequestPermissionRunTime()) {
            int readPhoneState = PermissionUtil.checkPermissionGrant(this, Manifest.permission.READ_PHONE_STATE);
            if (readPhoneState == PackageManager.PERMISSION_GRANTED) {
                presenter.initTelephonyManager();
            } else {
                // Request code 4 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 4);
            }
        } else {
            presenter.initTelephonyManager();
        }
    }

    @Override
    public void onBackPressed() {
        BeanManager.getParam("audio_list");
        super.onBackPressed();
        // A screen opened from the background leaves with a slide-down fade instead of the default
        // transition.
        if (isFromBackground()) {
            overridePendingTransition(0, R.anim.out_to_bottom_fade);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If the user denies the permission, the telephony manager is simply never initialised.
        if (requestCode == 4) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                presenter.initTelephonyManager();
            }
        }
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void bindViews() {
        rootView = findViewById(R.id.root_view);

        leftArrow = (ImageView) findViewById(R.id.iv_arrow_left);
        titleBottomLine = findViewById(R.id.title_bottom_line);
        titleView = (MarqueeTextView) findViewById(R.id.tvTitle);
        shareButton = (ImageView) findViewById(R.id.share);
        // The share button starts hidden and is greyed or restored later by setShareEnable.
        shareButton.setVisibility(View.INVISIBLE);
        moreButton = (ImageView) findViewById(R.id.more);

        shareButton.setOnClickListener(this);

        moreButton.setOnClickListener(this);

        // Built once here and reused by showSharePanel, which refreshes it before each display.
        sharePanel = createSharePanel();
        sharePanel.setTitle(getString(R.string.title_share_audio));

    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // Nothing is saved when the presenter has no play list, so a restore then receives no
        // cur_index.
        if (presenter.getPlayList() != null) {

            BeanManager.addParam("audio_list", presenter.getPlayList());
            outstate.putInt("cur_index", presenter.getCurrentIndex());
        }
        super.onSaveInstanceState(outstate);
    }

    @Override
    protected void readIntentExtras() {
        // Missing extra yields 0, which is still passed on to feedback.
        entityId = getIntent().getLongExtra("entityId", 0L);
    }

    @Override
    protected int getContentLayoutId() {
        return super.getContentLayoutId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is resumed first so playback can be restarted by onPlayClicked on the same
        // call.
        presenter.onResume();

        if (currentMode == 18 && resumePending) {
            presenter.onPlayClicked();
        }

        // Cleared in every case, so a pending resume is dropped if the screen returns in repeat
        // mode.
        resumePending = false;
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
    public void onClick(View v) {
        if (v == shareButton) {

            // Tracked before the presenter handles the click, which ends in showSharePanel or a
            // toast via the view callbacks.
            EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_SHARE, 0L, null);
            presenter.onShareClicked();

        } else if (v == moreButton) {
            showMenuDialog();
        }
    }

    /**
     * Static entry point: the launcher carries the resource and lesson id into the intent this
     * activity reads.
     */
    public static void playCourseeAudio(final Context context,final ResourceDTO resourceDTOs, final Long lessionId) {
        LessonAudioLauncher launcher =new LessonAudioLauncher(context);
        launcher.setResourcesToPlay(resourceDTOs,lessionId);
        launcher.launch();
    }

    public void goBackToPlayFragment(){
    }

    public void moveToRepeatFragment(){
    }

    private ShareDialog createSharePanel() {

        // Share content is fetched from the presenter only when a platform is chosen, so it always
        // reflects the current track.
        return new ShareDialog(this) {

            @Override
            public ShareMedia getSocialShareMedia(int mediaType) {

                return presenter.getShareContent(mediaType);
            }
        };
    }

    /**
     * Indices match the dialog options: 4 is cannot-play, which also sends ping results, 5 opens
     * free-text feedback, and 6 is cancel.
     */
    final int[] tipResIds = {R.string.tip_audio_lose_lrc,
            R.string.tip_audio_lrc_sound_out_of_sync,
            R.string.tip_audio_poor_quality, R.string.tip_audio_content_error,
            R.string.tip_audio_cannot_play, R.string.tip_video_other,
            R.string.cancel};

    /**
     * 错误反馈
     */
    private void showOptionDialog() {
        if (optionDialog == null) {
            optionDialog = new OptionDialog(this);
            optionDialog.setOptions(tipResIds);
            optionDialog.addOnOptionListener(new OnOptionListener() {

                @Override
                public void onOption(int which) {
                    // which indexes tipResIds, so indices 0 to 4 are sent as canned reports.
                    switch (which) {
                        case 6: // 取消
                            break;
                        case 5: // 其他问题
                            if (presenter.getCurPlayItemResourceDTO() != null) {
                                // Playback is paused before leaving for the feedback screen, and
                                // resumePending lets it restart when the user comes back.
                                forceToPause();
                                FeedbackNavigator.toFeedbackMoreWordsActivity(LessonAudioPlayerActivity.this
                                        , presenter.getCurPlayItemResourceDTO()
                                        , false, entityId, UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_LESSON);
                            }
                            break;
                        default:
                            // With no network a toast is shown and nothing is sent.
                            if (com.valrevio.diagnosis.model.NetworkType.isNetworkNoConnection()) {
                                CustomToast
                                        .showToast(getString(R.string.network_error_try_again_later));
                            } else {
                                // For example, choosing index 4 sends the cannot-play text along
                                // with the ping results stored in BeanManager; other indices send
                                // null pings.
                                sendFeedback(tipResIds[which], getPingResults(which));
                            }
                            break;
                    }
                }
            });
        }
        optionDialog.refreshUI();
        if (!optionDialog.isShowing())
            optionDialog.show();
    }

    private void sendFeedback(int tipResId, String pingResults) {
        if (presenter.getCurPlayItemResourceDTO() != null) {
            // Cannot-play reports go only to the general feedback, not to the seller.
            if (tipResId != R.string.tip_audio_cannot_play) {
                FeedbackHelper.feedBackToSeller(presenter.getCurPlayItemResourceDTO().getId(), getString(tipResId));
            }
            // The play URL is included when a current item exists, otherwise null is sent.
            MediaItem playItem = presenter.getCurrentItem();
            FeedbackHelper.feedBack(entityId,
                    presenter.getCurPlayItemResourceDTO(), "",
                    getString(tipResId), pingResults, playItem == null ? null : playItem.getPlayUrl()
                    , UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_LESSON);
        }
    }


    private void showMenuDialog() {
        // The dialog is created once and refreshed on each open so its items match the current
        // mode and timer.
        if (menuDialog == null) {
            menuDialog = new MenuDialog(this);
        }

        menuDialog.refreshUI(currentMode, presenter.getCountDownDuration());

        // The listener is replaced on every open, and it re-reads currentMode at click time to map
        // indices.
        menuDialog
                .setOnMenuItemClickListener(new MenuDialog.OnMenuItemClickListener() {

                    @Override
                    public void onItemClick(int idx) {
                        // In play mode the items are timer (0), skin (1) and feedback (2); in
                        // repeat mode the timer item is absent, so skin is 0 and feedback 1.
                        if (currentMode == 18) {

                            switch (idx) {
                                case 0: // 倒计时

                                    if (currentMode == 18) {

                                        EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_TIMER, 0L, null);
                                        presenter.onCountDownClicked();
                                    }

                                    break;

                                case 1: // 皮肤切换

                                    EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_TALK_CHANGESKIN, 0L, null);
                                    // Toggles between skin 0 and 1; any stored value other than 0
                                    // becomes 0.
                                    int mode = AppSettings.getInstance()
                                            .getSkinMode();

                                    if (mode == 0) {
                                        AppSettings.getInstance().setSkinMode(
                                                1);

                                    } else {
                                        AppSettings.getInstance().setSkinMode(
                                                0);
                                    }

                                    refreshSkin();

                                    break;
                                case 2: // 错误反馈

                                    EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_ERROR, 0L, null);
                                    showOptionDialog();
                                    break;

                                default:
                                    break;
                            }

                        } else if (currentMode == 17) { // 跟读时

                            switch (idx) {

                                case 0: // 皮肤切换

                                    EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_TALK_CHANGESKIN, 0L, null);
                                    int mode = AppSettings.getInstance()
                                            .getSkinMode();

                                    if (mode == 0) {
                                        AppSettings.getInstance().setSkinMode(
                                                1);

                                    } else {
                                        AppSettings.getInstance().setSkinMode(
                                                0);
                                    }

                                    refreshSkin();
                                    break;
                                case 1: // 错误反馈

                                    EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_AUDIO_ERROR, 0L, null);
                                    showOptionDialog();
                                    break;

                                default:
                                    break;
                            }
                        }

                    }
                });
        if (!menuDialog.isShowing())
            menuDialog.show();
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
    public void setShareEnable(boolean enabled) {
        // A disabled share button stays visible but drops to 30% opacity.
        shareButton.setEnabled(enabled);

        ViewHelper.setAlpha(shareButton, enabled ? 1f : 0.3f);

    }

    @Override
    public void hideSharePanel() {
        //empty
    }

    @Override
    public void launchActivity() {

        Intent intent = new Intent(this, LessonAudioPlayerActivity.class);
        // Reorder-to-front brings an existing instance forward instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void showToast(String content) {
        CustomToast.showToast(content);
    }

    @Override
    public void setPresenter(PlayerContract.PlayerPresenter presenter) {
    }

    @Override
    public void switchMode(int mode) {
        currentMode = mode;
        // Only 18 and 17 are routed; any other value just updates currentMode.
        if (mode == 18) {

            goBackToPlayFragment();
        } else if (mode == 17) {
            moveToRepeatFragment();
        }

    }

    @Override
    public void setCountDownTime(final long duration) {

        // Menu item 0 is the timer only in play mode, so updates are ignored in repeat mode or
        // before the menu exists.
        if (currentMode == 18 && menuDialog != null) {

            final TextView tv = menuDialog.getMenuTextView(0);
            if (tv != null) {

                // The presenter may call this off the main thread, so the text change is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // duration is in milliseconds and is shown in seconds, for example 90000
                        // becomes length2Time(90); zero or less shows the count-down label.
                        tv.setText(duration > 0 ? UiUtils.length2Time(duration / 1000)
                                : getString(R.string.count_down));
                    }
                });
            }
        }
    }


    // 是否一旦进入后台 则依然开启播放模式
    // 否则，在进入后台时，强制将播放设为暂停状态
    @Override
    public void forceToPause() {
        // When background play is allowed this does nothing, so playback continues.
        if (!AppSettings.getInstance().isAllowBackgroundPlay()) {
            if (playerFragment != null) {
                resumePending = true;
            }

            presenter.onPauseClicked();
        }
    }


    /**
     * Reapplies colours and asks the fragment to swap its play icon for the new skin.
     */
    private void refreshSkin() {
        applySkin();
        refreshPlayIcon();
    }

    private void setBackgroundOrColor(View view, int id) {
        // A real resource id is set as a background; passing 0 to setBackgroundResource clears it,
        // which the dark skin relies on.
        if (id != -1) {
            view.setBackgroundResource(id);
        } else {
            view.setBackgroundColor(id);
        }
    }

    /**
     * Skin 0 uses white background and dark icons; any other value uses the bitmap background with
     * white icons.
     */
    private void applySkin() {
        int mode = AppSettings.getInstance().getSkinMode();
        if (mode == 0) {
            titleView.setTextColor(Color.BLACK);
            rootView.setBackgroundColor(Color.WHITE);
            titleBottomLine.setBackgroundColor(getResources().getColor(R.color.color_dd));

            // Back icons from the background variant point downward, matching the exit animation
            // in onBackPressed.
            leftArrow.setImageResource(isFromBackground() ? R.drawable.button_back_down : R.drawable.button_back);

            shareButton.setImageResource(R.drawable.ic_share_blue);
            moreButton.setImageResource(R.drawable.ic_more_dot);
            setBackgroundOrColor(leftArrow, R.drawable.selector_button);
            setBackgroundOrColor(shareButton, R.drawable.selector_button);
            setBackgroundOrColor(moreButton, R.drawable.selector_button);


        } else {
            titleView.setTextColor(Color.WHITE);
            setSkinBackground();
            titleBottomLine.setBackgroundColor(UiUtils.getColor(R.color.color_dd_alpha_percent_35));


            leftArrow.setImageResource(isFromBackground() ? R.drawable.actionbar_ic_back_white_down : R.drawable.actionbar_ic_back_white);
            leftArrow.setBackgroundColor(0);
            shareButton.setImageResource(R.drawable.ic_share_skin);
            moreButton.setImageResource(R.drawable.ic_more_skin);
            setBackgroundOrColor(leftArrow, 0);
            setBackgroundOrColor(shareButton, 0);
            setBackgroundOrColor(moreButton, 0);
        }
    }

    private void setSkinBackground() {
        // The first decode with inJustDecodeBounds fills only the bounds and allocates no bitmap.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_bg_skin, opts);
        // A sample size of 8 decodes one eighth of the width and height, so about 1/64 of the
        // pixels, keeping memory low for a background.
        opts.inSampleSize = 8;
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_bg_skin, opts);
        if (null != bitmap) {
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            // setBackground exists from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT > 15) { // must > API 15
                rootView.setBackground(drawable);
            } else {
                rootView.setBackgroundDrawable(drawable);
            }
        }
    }

    private void refreshPlayIcon() {
        // Assumes the fragment exists, which onCreate ensures.
        playerFragment.changeIcon();
    }

    private String getPingResults(int which) {
        // Ping results are attached only to the cannot-play report (index 4).
        if (which == 4) {
            String pings = (String) BeanManager.getBean("pingResults");
            return pings;
        }
        return null;
    }

    private boolean isFromBackground() {
        // Defaults to false when the intent lacks the extra.
        return getIntent().getBooleanExtra("isFromBg", false);
    }
}
