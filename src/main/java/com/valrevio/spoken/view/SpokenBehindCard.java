/*
 * Shows the back face of a spoken-practice card, where the user plays the original audio segment,
 * records their own reading and plays that recording back with its evaluation. bind resets the
 * card for one item, restores any stored evaluation and resumes whatever operation
 * SpokenDataManager marked pending for that item. playOriginal, playRecord and startRecording each
 * mark their operation as pending (types 1, 2 and 3). If the shared SpokenPlayer or SpokenRecorder
 * is already busy with this item, they only reattach the card's callback instead of restarting.
 * The three callback fields drive the tips text, loading spinner and wave view, and showEvaluation
 * colors each scored word and updates the score label.
 */
package com.valrevio.spoken.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.SpokenItemDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.clickread.R;
import com.valrevio.diagnosis.model.NetworkType;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.ormlite.SpokenRateResult;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.view.AmplitudeWaveView;
import com.valrevio.media.AudioPlayer;
import com.valrevio.spoken.upload.SpokenUploadManager;
import com.valrevio.spoken.audio.SpokenPlayer;
import com.valrevio.spoken.audio.SpokenRecorder;
import com.valrevio.spoken.data.EvaluationResult;
import com.valrevio.spoken.data.SpokenDataManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpokenBehindCard extends LinearLayout {
    private TextView originalText;
    private TextView translationText;
    private TextView indexText;
    private TextView tipsText;
    private ImageView recordButton;
    private ImageView playOriginalButton;
    private TextView playRecordView;
    private LinearLayout operateButtons;
    private AmplitudeWaveView waveView;

    private SpokenItemDTO currentItem;
    private EvaluationResult evaluateResult;
    /**
     * Set when original playback is requested and cleared when it completes or fails; the play
     * button uses it to choose between stopping and starting.
     */
    private boolean originalPlayed = false;
    /**
     * Plays the same role for playback of the user's recording; updateScoreLabel also reads it to
     * choose between stop and play artwork.
     */
    private boolean recordPlayed = false;
    /**
     * Created in startLoadingAnimation and set back to null when cancelled, so a non-null value
     * means a spin was started and not yet stopped.
     */
    private ObjectAnimator loadingAnimator;
    private ImageView loadingCircle;

    public SpokenBehindCard(Context context) {
        super(context);
        initViews(context);
    }

    public SpokenBehindCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SpokenBehindCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_spoken_behind_card, this, true);
        originalText = (TextView) findViewById(R.id.tv_original_text_behind);
        translationText = (TextView) findViewById(R.id.tv_translation_behind);
        indexText = (TextView) findViewById(R.id.tv_card_index);
        operateButtons = (LinearLayout) findViewById(R.id.layout_operate_buttons);
        tipsText = (TextView) findViewById(R.id.tv_operate_tips);
        tipsText.setText(getResources().getString(R.string.record_tips_one));
        waveView = (AmplitudeWaveView) findViewById(R.id.wave_view);
        playRecordView = (TextView) findViewById(R.id.tv_play_record);
        // A single button toggles: while the recording is playing, a tap stops the shared player,
        // and otherwise it starts playback.
        playRecordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordPlayed) {
                    SpokenPlayer.getInstance(getContext()).stop();
                } else {
                    playRecord();
                }
            }
        });
        playOriginalButton = (ImageView) findViewById(R.id.iv_play_original);
        playOriginalButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (originalPlayed) {
                    SpokenPlayer.getInstance(getContext()).stop();
                } else {
                    playOriginal();
                }
            }
        });
        recordButton = (ImageView) findViewById(R.id.iv_record);
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap with the current user's id before recording; getCurrentUser must
                // not return null here.
                EventTracker.getInstance().track(EventDetailDTO.ACTION_CLICK_SPOKEN_RECORDING, SpokenDataManager.getInstance().getCurrentUser().getId(), "");
                startRecording();
            }
        });
        // Tapping the wave while recording ends the recording and switches the card to its rating
        // state.
        waveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingState();
            }
        });
        loadingCircle = (ImageView) findViewById(R.id.loading_circle);
    }

    /**
     * Clears everything left from a previously bound item: wave hidden, buttons shown, both flags
     * false, playback label disabled, spinner stopped and play icon reset.
     */
    public void bind(SpokenItemDTO spokenItem, SpokenRateResult result, SpannableStringBuilder index) {
        waveView.setVisibility(GONE);
        operateButtons.setVisibility(VISIBLE);

        currentItem = spokenItem;
        originalPlayed = false;
        recordPlayed = false;

        originalText.setText(spokenItem.getOriginalText());
        translationText.setText(spokenItem.getTranslation());

        playRecordView.setText("");
        playRecordView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_play_disable);
        indexText.setText(index);

        stopLoadingAnimation();
        playOriginalButton.setImageResource(R.drawable.ic_some_reading_player_triangle);
        tipsText.setText(getResources().getString(R.string.record_tips_one));

        // A found result recolors the original text and sets the score label; otherwise the plain
        // text set above stays.
        evaluateResult = SpokenDataManager.getInstance().findResult(result);
        if (evaluateResult != null) {
            showEvaluation(evaluateResult);
        }

        // resume the pending operation if it belongs to this item
        if (SpokenDataManager.getInstance().getPendingOperation() != null && SpokenDataManager.getInstance().getPendingOperation().first != null) {
            // The pending pair holds an operation type (1 original playback, 2 recording playback,
            // 3 recording) and the item it was started for. Only a card bound to an equal item
            // resumes it, and the resumed method finds the player or recorder already busy and
            // just reattaches its callback.
            int operateType = SpokenDataManager.getInstance().getPendingOperation().first;
            if (operateType == 1) {
                if (currentItem.equals(SpokenDataManager.getInstance().getPendingOperation().second)) {
                    playOriginal();
                }
            } else if (operateType == 2) {
                if (currentItem.equals(SpokenDataManager.getInstance().getPendingOperation().second)) {
                    playRecord();
                }
            } else if (operateType == 3) {
                if (currentItem.equals(SpokenDataManager.getInstance().getPendingOperation().second)) {
                    startRecording();
                }
            }
        }
    }

    public void playOriginal() {
        originalPlayed = true;
        // Starts the elapsed-time tip at zero before any progress arrives.
        tipsText.setText(String.format(getResources().getString(R.string.play_original_prefix), DisplayUtil.formatDuration(0)));
        // When the shared player is already playing this item's original audio, no spinner starts
        // and no new playback begins.
        if (SpokenPlayer.getInstance(getContext()).isCurrent(currentItem, 1)) {
            // already active for this item: only reattach the listener
            playOriginalButton.setImageResource(R.drawable.audio_player_pause);
            SpokenPlayer.getInstance(getContext()).setListener(originalPlayerListener);
        } else {
            startLoadingAnimation();
            // Plays the item's resource; onStart then seeks to the segment start, and onProgress
            // stops playback near the segment end.
            SpokenPlayer.getInstance(getContext()).play(currentItem.getResId(), currentItem.getResSign(), originalPlayerListener);
            SpokenPlayer.getInstance(getContext()).markPlaying(currentItem, 1);
            // Marked as pending so that a later bind of the same item can resume it.
            SpokenDataManager.getInstance().setPendingOperation(Pair.create(1, currentItem));
        }
    }

    /**
     * Resets the icon and tips and stops the spinner, which covers both completion and errors.
     */
    private void stopOriginalPlayback() {
        stopLoadingAnimation();
        originalPlayed = false;
        playOriginalButton.setImageResource(R.drawable.ic_some_reading_player_triangle);
        tipsText.setText(getResources().getString(R.string.record_tips_one));
    }

    private void playRecord() {
        // Does nothing when the item has no evaluation, since there is no recording path to play.
        if (evaluateResult != null) {
            String recordFilePath = evaluateResult.recordFilePath;
            recordPlayed = true;
            // The file can be gone even though the evaluation is still stored; the else branch
            // handles that case.
            if (new File(recordFilePath).exists()) {
                tipsText.setText(String.format(getResources().getString(R.string.play_record_prefix), DisplayUtil.formatDuration(0)));
                // recordPlayed is already true here, so the label switches to the stop artwork for
                // the evaluation's level.
                updateScoreLabel();
                if (SpokenPlayer.getInstance(getContext()).isCurrent(currentItem, 2)) {
                    // already active for this item: only reattach the listener
                    SpokenPlayer.getInstance(getContext()).setListener(recordPlayerListener);
                } else {
                    SpokenPlayer.getInstance(getContext()).play(recordFilePath, recordPlayerListener);
                    SpokenPlayer.getInstance(getContext()).markPlaying(currentItem, 2);
                    SpokenDataManager.getInstance().setPendingOperation(Pair.create(2, currentItem));
                }
            } else {
                // Drops the evaluation from both the stored results and the in-memory map, then
                // disables the playback label, restores the uncolored original text and tells the
                // user to evaluate again.
                SpokenDataManager.getInstance().removeResult(evaluateResult.resultId);
                SpokenDataManager.getInstance().getResultMap().remove(evaluateResult.recordKey);
                recordPlayed = false;

                playRecordView.setText("");
                playRecordView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_play_disable);
                originalText.setText(currentItem.getOriginalText());
                CustomToast.showToast("找不到录音文件，请重新测评");
            }
        }
    }

    /**
     * Clears the flag before updateScoreLabel runs, so the label goes back to play artwork with
     * the score.
     */
    private void stopRecordPlayback() {
        recordPlayed = false;
        updateScoreLabel();
        tipsText.setText(getResources().getString(R.string.record_tips_one));
    }

    private void startRecording() {
        // Playback is stopped first so the recording does not overlap audio from this or another
        // card.
        SpokenPlayer.getInstance(getContext()).stop();
        // Without a connection only a toast is shown, and the buttons stay visible.
        if (NetworkType.isNetworkNoConnection()) {
            CustomToast.showToast(getResources().getString(R.string.network_is_not_vaild));
        } else {
            operateButtons.setVisibility(GONE);
            waveView.setVisibility(VISIBLE);
            waveView.setLineColor(DisplayUtil.getColor(R.color.red_c));
            tipsText.setText(getResources().getString(R.string.record_tips_two));

            // If the shared recorder is already recording this item, only the callback moves to
            // this card and the existing recording continues.
            if (SpokenRecorder.getInstance().isRecordingFor(currentItem)) {
                SpokenRecorder.getInstance().setCallback(recorderListener);
            } else {
                // The current evaluation, which may be null, is passed along with the item.
                SpokenRecorder.getInstance().start(currentItem, evaluateResult, recorderListener);
                SpokenDataManager.getInstance().setPendingOperation(Pair.create(3, currentItem));
            }
        }
    }

    /**
     * Called when recording starts, is evaluated or fails, and returns the card to its button
     * layout.
     */
    private void restoreRecordingUi() {
        waveView.setVisibility(GONE);
        operateButtons.setVisibility(VISIBLE);
        tipsText.setText(getResources().getString(R.string.record_tips_one));
    }

    /**
     * Shows a low fixed amplitude in blue while waiting. In this class the buttons come back only
     * through restoreRecordingUi, which the recorder callbacks call, or through bind.
     */
    private void showRatingState() {
        tipsText.setText(getResources().getString(R.string.rating));
        waveView.setAmplitude(0.3f);
        waveView.setLineColor(DisplayUtil.getColor(R.color.blue_a));
        SpokenRecorder.getInstance().stop();
    }

    private void startLoadingAnimation() {
        if (loadingCircle != null) {
            // The guard keeps repeated calls from stacking several animators on the same circle.
            if (loadingAnimator == null || !loadingAnimator.isStarted()) {
                loadingCircle.setImageResource(R.drawable.ic_some_reading_player_round_loading);
                // One full turn every 800 ms, repeated indefinitely with a linear interpolator so
                // the speed stays constant.
                loadingAnimator = ObjectAnimator.ofFloat(loadingCircle, "rotation", 0, 360).setDuration(800);
                loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                loadingAnimator.setRepeatMode(ObjectAnimator.RESTART);
                loadingAnimator.setInterpolator(new LinearInterpolator());
                loadingAnimator.start();
            }
        }
    }

    private void stopLoadingAnimation() {
        if (loadingAnimator != null && loadingAnimator.isStarted()) {
            loadingAnimator.cancel();
            // Cleared so that the next start builds a fresh animator.
            loadingAnimator = null;
        }
        if (loadingCircle != null) {
            // Runs even if no animation was active, so the static icon is always restored.
            loadingCircle.setImageResource(R.drawable.ic_some_reading_player_round);
        }
    }

    private AudioPlayer.PlayerCallback originalPlayerListener = new AudioPlayer.PlayerCallback() {
        @Override
        public void onResolved(String realPath) {
            // Uploads the resolved file only when determineNetworkType returns 1.
            if (NetworkType.determineNetworkType() == 1) {
                SpokenUploadManager.getInstance().upload(currentItem.getResId(), realPath);
            }
        }

        @Override
        public void onStart() {
            originalPlayed = true;
            // The resource holds more than this item, so playback jumps to the item's start, in
            // the same units as progress.
            SpokenPlayer.getInstance(getContext()).seekTo(currentItem.getPlayStart());
        }

        @Override
        public void onComplete() {
            stopOriginalPlayback();
        }

        @Override
        public void onProgress(long progress, long duration) {
            // Stops 300 units before the segment end. For example, with playStart 2000 and playEnd
            // 5000, a progress of 4700 stops playback, while 3500 shows (3500 - 2000) / 1000 = 1.
            if (300 + progress >= currentItem.getPlayEnd()) {
                SpokenPlayer.getInstance(getContext()).stop();
            } else {
                // Progress at or before the segment start is not shown.
                if (originalPlayed && progress > currentItem.getPlayStart()) {
                    tipsText.setText(String.format(getResources().getString(R.string.play_original_prefix), DisplayUtil.formatDuration((progress - currentItem.getPlayStart()) / 1000)));
                }
            }
        }

        @Override
        public void onError(String err) {
            CustomToast.showToast(err);
            stopLoadingAnimation();
            stopOriginalPlayback();
        }

        @Override
        public void onPause() {
            stopLoadingAnimation();
            playOriginalButton.setImageResource(R.drawable.audio_player_pause);
        }
    };

    private AudioPlayer.PlayerCallback recordPlayerListener = new AudioPlayer.PlayerCallback() {
        @Override
        public void onResolved(String realPath) {
        }

        @Override
        public void onStart() {
            recordPlayed = true;
        }

        @Override
        public void onComplete() {
            stopRecordPlayback();
        }

        @Override
        public void onProgress(long progress, long duration) {
            if (recordPlayed) {
                // Shows the recording's elapsed time from its own start as progress divided by
                // 1000.
                tipsText.setText(String.format(getResources().getString(R.string.play_record_prefix), DisplayUtil.formatDuration(progress / 1000)));
            }
        }

        @Override
        public void onError(String err) {
            CustomToast.showToast(err);
            stopRecordPlayback();
        }

        @Override
        public void onPause() {
        }
    };

    private SpokenRecorder.RecorderCallback recorderListener = new SpokenRecorder.RecorderCallback() {

        @Override
        public void onVolumeChanged(int volume) {
            // scale the volume to a wave amplitude starting at 0.5
            float amp = (float) ((float) volume / 8.0 + 0.5);
            // The amplitude is not capped: a volume of 0 gives 0.5, 4 gives 4 / 8 + 0.5 = 1.0, and
            // 8 gives 1.5.
            waveView.setAmplitude(amp);
        }

        @Override
        public void onRecordStart() {
            restoreRecordingUi();
        }

        @Override
        public void onEvaluated(EvaluationResult resultDTO) {
            restoreRecordingUi();
            showEvaluation(resultDTO);
        }

        @Override
        public void onError(String err) {
            // When the connection is gone, a fixed evaluation-failure message replaces the
            // recorder's error text.
            if (NetworkType.isNetworkNoConnection()) {
                CustomToast.showToast(getResources().getString(R.string.evaluate_fail_tips));
            } else {
                CustomToast.showToast(err);
            }
            restoreRecordingUi();
        }
    };

    /**
     * Stores the result as this card's evaluation, then builds color spans over the original text.
     */
    private void showEvaluation(EvaluationResult resultDTO) {
        this.evaluateResult = resultDTO;
        SpannableStringBuilder spanBuffer = new SpannableStringBuilder();
        Iterator<Map.Entry<String, List<Float>>> entries = resultDTO.wordScores.entrySet().iterator();
        // Words are searched in a lowercased copy while spans go on the original-case text, which
        // relies on both having the same positions.
        String originalStr = currentItem.getOriginalText().toLowerCase();
        spanBuffer.append(currentItem.getOriginalText());
        while (entries.hasNext()) {
            Map.Entry<String, List<Float>> entry = entries.next();
            int index = -1;
            // A word's list holds one score per occurrence, and each score colors the next
            // whole-word match after the previous one. If a search fails, index becomes -1, so the
            // next score searches from the start again.
            for (float score : entry.getValue()) {
                index = findWordIndex(entry.getKey(), originalStr, index + 1);
                if (index > -1) {
                    int color;
                    // Below 3 is red, 3 up to but not including 4 uses color_33, and 4 or more is
                    // green; for example, 3.5 gives color_33.
                    if (score < 3) {
                        color = R.color.red_c;
                    } else if (score >= 3 && score < 4) {
                        color = R.color.color_33;
                    } else {
                        color = R.color.green_b;
                    }
                    spanBuffer.setSpan(new ForegroundColorSpan(DisplayUtil.getColor(color)), index, index + entry.getKey().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        originalText.setText(spanBuffer);
        // recordPlayed decides whether the label shows stop artwork or play artwork.
        updateScoreLabel();
    }

    /**
     * Returns the first whole-word match of str in source at or after fromIndex, or -1. A match
     * counts only if neither the character before nor the character after it is an ASCII letter.
     * When a match is rejected, the search restarts at fromIndex + 1, so each recursive call moves
     * one character further until a match is accepted or source runs out.
     */
    private int findWordIndex(String str, String source, int fromIndex) {
        if (fromIndex >= source.length()) {
            return -1;
        }
        // For example, with source "a cat at" and str "at", the match at 3 is rejected because
        // "cat" is all letters. The retries then reach 6, where " at" has a space and the end of
        // source gives " ", so 6 is returned.
        int index = source.indexOf(str, fromIndex);
        if (index == -1) {
            return -1;
        } else {
            int length = str.length();
            String strLeft;
            String strRight;
            // strLeft is the preceding character plus the match; at index 0 it is a single space,
            // which never counts as letters.
            if (index > 0 && index + length <= source.length()) {
                strLeft = source.substring(index - 1, index + length);
            } else {
                strLeft = " ";
            }
            // strRight is the match plus the character after it; at the end of source it is a
            // single space, which does not count as letters.
            if (index <= source.length() - 1 && index + length + 1 <= source.length()) {
                strRight = source.substring(index, index + length + 1);
            } else {
                strRight = " ";
            }
            // a letter right before or after the match means it is part of a longer word
            if (isLetters(strLeft) || isLetters(strRight)) {
                index = findWordIndex(str, source, fromIndex + 1);
            }
            return index;
        }
    }

    /**
     * Returns true only when every character is an ASCII letter A-Z or a-z; an empty string also
     * returns true.
     */
    public static boolean isLetters(String s) {
        boolean r = true;
        for (int i = 0; i < s.length(); i++) {
            if ((s.charAt(i) < 65 || s.charAt(i) > 90) && (s.charAt(i) < 97 || s.charAt(i) > 122)) {
                r = false;
                break;
            }
        }
        return r;
    }

    /**
     * Requires a non-null evaluateResult. Levels -1, 0 and 1 map to red, yellow and green artwork.
     * While playing, only the artwork changes; when idle, levels 0 and 1 also show the score times
     * 20, truncated, so a score of 3.5 shows 70. Any other level leaves the label as it was.
     */
    private void updateScoreLabel() {
        if (recordPlayed) {
            playRecordView.setText("");
            switch (evaluateResult.level) {
                case -1:
                    playRecordView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_stop_red);
                    break;
                case 0:
                    playRecordView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_stop_yelow);
                    break;
                case 1:
                    playRecordView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_stop_green);
                    break;
            }
        } else {
            switch (evaluateResult.level) {
                case -1:
                    playRecordView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_play_red);
                    playRecordView.setText("");
                    break;
                case 0:
                    playRecordView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_play_yellow);
                    playRecordView.setText(String.valueOf((int) (evaluateResult.score * 20)));
                    break;
                case 1:
                    playRecordView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_play_green);
                    playRecordView.setText(String.valueOf((int) (evaluateResult.score * 20)));
                    break;
            }
        }
    }
}
