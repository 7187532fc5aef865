/*
 * Shows a player's state and hands the user's taps to a presenter through PlayerContract. The
 * presenter is attached once both it and the view exist: in bindActions if it was set first, else
 * in setPresenter. It is detached in onDestroyView. The playing, loop and single-audio states are
 * kept in fields, so a value that comes before the views exist is applied once they do. The
 * rootView and null-view checks make any such early call return without touching views.
 */
package com.valrevio.kdtk.fragment;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.PlayerContract;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.media.MediaItem;
import com.valrevio.service.MediaPlayerService;
import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * The controls of the audio player screen: the cover, the progress (seek bar, time played and
 * length), play/pause, previous, next and the loop mode. It hears the player's state from the
 * presenter it is given and hands the taps to it. A single audio has no previous, next or loop
 * mode. The icons follow the player's skin (AppSettings.getSkinMode(): 0 light, 1 dark).
 */
public class PlayerFragment extends BaseFragment implements PlayerContract.ControlView, View.OnClickListener {

    private PlayerContract.PlayerPresenter presenter;

    private ImageView coverView;
    private TextView indexView;
    private SeekBar seekBar;
    private TextView positionView;
    private TextView durationView;
    private ImageView playButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView loopButton;
    private ProgressBar loadingView;

    private boolean singleAudio;
    /**
     * The last playing state from the presenter. It picks the play or pause icon and decides
     * whether a tap on that button asks to play or to pause.
     */
    private boolean playing;
    /**
     * True while the user drags the seek bar. setProgress does nothing then, so the player's
     * updates don't move the thumb under the finger.
     */
    private boolean tracking;
    private int loopMode = MediaPlayerService.LOOP_STOP_AT_END;
    /**
     * The cover URL last given to Glide. A repeated setItem with the same cover is not loaded
     * again.
     */
    private String coverUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_audio_player;
    }

    @Override
    protected void initViews() {
        coverView = (ImageView) rootView.findViewById(R.id.iv_audio_cover);
        indexView = (TextView) rootView.findViewById(R.id.tv_audio_index);
        seekBar = (SeekBar) rootView.findViewById(R.id.sb_audio_progress);
        positionView = (TextView) rootView.findViewById(R.id.tv_audio_position);
        durationView = (TextView) rootView.findViewById(R.id.tv_audio_duration);
        playButton = (ImageView) rootView.findViewById(R.id.iv_audio_play);
        prevButton = (ImageView) rootView.findViewById(R.id.iv_audio_prev);
        nextButton = (ImageView) rootView.findViewById(R.id.iv_audio_next);
        loopButton = (ImageView) rootView.findViewById(R.id.iv_audio_loop_mode);
        loadingView = (ProgressBar) rootView.findViewById(R.id.pb_audio_loading);
    }

    @Override
    protected void bindActions() {
        playButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        loopButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // While dragging, the position text follows the thumb. Progress is in
                    // milliseconds and is divided down to whole seconds, so 83500 becomes 83.
                    positionView.setText(UiUtils.length2Time(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The seek goes to the presenter only when the finger lifts, with the progress in
                // milliseconds.
                tracking = false;
                if (presenter != null) {
                    presenter.onSeekTo(bar.getProgress());
                }
            }
        });
        // Single-audio and skin states set before the views existed are applied here. The
        // presenter is attached last, so its first updates find the views ready.
        applySingleAudio();
        changeIcon();
        if (presenter != null) {
            presenter.attachControlView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Detaching before the views go stops the presenter from calling into views that are
            // being destroyed.
            presenter.detachControlView(this);
        }
        super.onDestroyView();
    }

    /**
     * The presenter the controls hand their taps to; the controls show its player from then on.
     */
    public void setPresenter(PlayerContract.PlayerPresenter presenter) {
        this.presenter = presenter;
        // Before the view exists, bindActions does the attaching instead, so the presenter is
        // attached once in either order.
        if (rootView != null) {
            presenter.attachControlView(this);
        }
    }

    public void isSingleAudio(boolean single) {
        this.singleAudio = single;
        applySingleAudio();
    }

    private void applySingleAudio() {
        if (rootView == null) {
            return;
        }
        int visibility = singleAudio ? View.GONE : View.VISIBLE;
        prevButton.setVisibility(visibility);
        nextButton.setVisibility(visibility);
        loopButton.setVisibility(visibility);
        indexView.setVisibility(visibility);
    }

    /**
     * Whether the play button (not pause) is shown: nothing plays.
     */
    public boolean hasPlayButtonShown() {
        return !playing;
    }

    /**
     * Puts the icons and colours of the present skin on the controls.
     */
    public void changeIcon() {
        if (rootView == null) {
            return;
        }
        // Any skin mode other than 0 counts as dark.
        boolean dark = AppSettings.getInstance().getSkinMode() != 0;
        int textColor = dark ? Color.WHITE : 0xff666666;
        positionView.setTextColor(textColor);
        durationView.setTextColor(textColor);
        indexView.setTextColor(textColor);
        if (dark) {
            playButton.setImageResource(playing ? R.drawable.audio_player_pause_skin : R.drawable.audio_player_play_skin);
            prevButton.setImageResource(R.drawable.audio_player_prev_skin);
            nextButton.setImageResource(R.drawable.audio_player_next_skin);
        } else {
            playButton.setImageResource(playing ? R.drawable.audio_player_pause : R.drawable.audio_player_play);
            prevButton.setImageResource(R.drawable.audio_player_prev);
            nextButton.setImageResource(R.drawable.audio_player_next);
        }
        // The loop icon is the same in both skins, so it is set apart from the skin choice.
        showLoopMode();
    }

    private void showLoopMode() {
        switch (loopMode) {
            case MediaPlayerService.LOOP_ONE:
                loopButton.setImageResource(R.drawable.audio_player_loop_one);
                break;
            case MediaPlayerService.LOOP_ALL:
                loopButton.setImageResource(R.drawable.audio_player_loop_all);
                break;
            // LOOP_STOP_AT_END, and any mode not listed, shows the in-order icon.
            default:
                loopButton.setImageResource(R.drawable.audio_player_loop_order);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (presenter == null) {
            return;
        }
        if (v == playButton) {
            if (playing) {
                presenter.onPauseClicked();
            } else {
                presenter.onPlayClicked();
            }
        } else if (v == prevButton) {
            presenter.onPreviousClicked();
        } else if (v == nextButton) {
            presenter.onNextClicked();
        } else if (v == loopButton) {
            presenter.onLoopModeClicked();
        }
    }

    // ----- PlayerContract.ControlView -----

    @Override
    public void setPlaying(boolean playing) {
        // Icons are redrawn only when the state really changes. An equal repeat costs nothing.
        if (this.playing != playing) {
            this.playing = playing;
            changeIcon();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // loadingView is null until initViews runs, and the call is then dropped.
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setProgress(long position, long duration) {
        if (rootView == null || tracking) {
            return;
        }
        // Negative values are clamped to 0, and the progress is kept within the duration. With
        // position 5000 and duration 3000, the bar is full at 3000.
        seekBar.setMax((int) Math.max(0, duration));
        seekBar.setProgress((int) Math.min(Math.max(0, position), Math.max(0, duration)));
        positionView.setText(UiUtils.length2Time(position / 1000));
        durationView.setText(UiUtils.length2Time(duration / 1000));
    }

    @Override
    public void setBufferPercent(int percent) {
        if (seekBar != null) {
            // The product is taken in long before dividing, so a large max cannot overflow int.
            // For example, max 300000 and 40 percent give 120000.
            seekBar.setSecondaryProgress((int) ((long) seekBar.getMax() * percent / 100));
        }
    }

    @Override
    public void setItem(MediaItem item, int index, int count) {
        if (rootView == null) {
            return;
        }
        // The index is zero-based and shown one-based: index 2 of 5 shows "3/5". A count of 0
        // clears the text.
        indexView.setText(count > 0 ? (index + 1) + "/" + count : "");
        // Previous is off at the first item, and next at the last. When count is 0, next is off
        // for any index of 0 or more.
        prevButton.setEnabled(index > 0);
        nextButton.setEnabled(index < count - 1);
        ResourceDTO resource = item == null ? null : item.getResourceDTO();
        String url = resource == null ? null : resource.getThumbnails();
        // An empty thumbnail shows the default cover and forgets coverUrl, so a later real URL is
        // loaded.
        if (TextUtils.isEmpty(url)) {
            coverUrl = null;
            coverView.setImageResource(R.drawable.audio_player_cover_default);
        } else if (!url.equals(coverUrl) && getActivity() != null) {
            coverUrl = url;
            Glide.with(this).load(url).placeholder(R.drawable.audio_player_cover_default).into(coverView);
        }
    }

    @Override
    public void setLoopMode(int loopMode) {
        this.loopMode = loopMode;
        // Before the views exist, only the mode is kept. changeIcon shows it later through
        // showLoopMode.
        if (loopButton != null) {
            showLoopMode();
        }
    }
}
