/*
 * Back face of a speaking-practice card: it plays the reference audio for one sentence, records
 * the learner through a shared evaluator, and shows the scored result by colouring each word and
 * styling a tape button that replays the recording. Playback and evaluation run in app-wide
 * singletons, so each start records the current item and an operation code (1 original, 2
 * recording, 3 evaluating) in SpokenDataManager. When render rebinds the card to that same item,
 * it reattaches its listeners and carries on instead of restarting. The three listener objects
 * translate player and evaluator callbacks into UI state and the two playing flags.
 */
package com.valrevio.zzm.spoken.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import com.valrevio.diagnosis.model.NetworkType;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.ormlite.SpokenRateResult;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.AmplitudeWaveView;
import com.valrevio.media.AudioPlayer;
import com.valrevio.zzm.R;
import com.valrevio.zzm.spoken.data.SpokenCache;
import com.valrevio.zzm.spoken.media.AudioPlayerManager;
import com.valrevio.zzm.spoken.media.SpokenEvaluator;
import com.valrevio.zzm.spoken.data.RateResultVO;
import com.valrevio.zzm.spoken.data.SpokenDataManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 口语练习card，单条录音播放界面
 */
public class SpokenBehindCard extends LinearLayout {

    /**
     * Set by render; every click handler and listener reads it, so render must run before the card
     * is used.
     */
    private SpokenItemDTO spokenItem;
    /**
     * Null when the item has no evaluation yet; the tape button and coloured text depend on it.
     */
    private RateResultVO rateResult;
    //原文
    private TextView originalTextView;
    //翻译
    private TextView translationTextView;
    //录音界面
    private AmplitudeWaveView waveView;
    //第几个步骤
    private TextView indexTextView;
    //操作提示
    private TextView tipsTextView;

    //播放原文，播放loading动画
    private ImageView playOriginalButton;
    /**
     * Spinner shown over the play button while the original audio is prepared and sought to its
     * start.
     */
    private ImageView loadingCircleView;
    //播放录音
    private TextView playRecordTextView;
    //录音
    private ImageView recordButton;
    //操作按钮区域
    private LinearLayout operateButtons;

    /**
     * These two flags make the play and tape buttons act as toggles: while true, a tap pauses the
     * shared player instead of starting playback.
     */
    private boolean isPlayingOriginal = false;
    private boolean isPlayingRecord = false;
    /**
     * Kept so a running spinner is not restarted and can be cancelled; null whenever no spinner is
     * running.
     */
    private ObjectAnimator loadingAnimator;

    public SpokenBehindCard(Context context) {
        super(context);
        init(context);
    }

    public SpokenBehindCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpokenBehindCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view and wires all click handlers; every constructor calls it
     * once.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_spoken_behind_card, this, true);
        originalTextView = (TextView) findViewById(R.id.tv_original_text_behind);
        translationTextView = (TextView) findViewById(R.id.tv_translation_behind);
        indexTextView = (TextView) findViewById(R.id.tv_card_index);

        operateButtons = (LinearLayout) findViewById(R.id.layout_operate_buttons);
        tipsTextView = (TextView) findViewById(R.id.tv_operate_tips);
        tipsTextView.setText(getResources().getString(R.string.record_tips_one));

        waveView = (AmplitudeWaveView) findViewById(R.id.wave_view);

        playRecordTextView = (TextView) findViewById(R.id.tv_play_record);
        playRecordTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPlayingRecord) {
                    AudioPlayerManager.getInstance(getContext()).pausePlay();
                } else {
                    playRecord2();
                }
            }
        });


        playOriginalButton = (ImageView) findViewById(R.id.iv_play_original);
        playOriginalButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isPlayingOriginal ) {
                    AudioPlayerManager.getInstance(getContext()).pausePlay();
                } else {
                    playOriginal();
                }

            }
        });

        recordButton = (ImageView) findViewById(R.id.iv_record);
        recordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the click against the current spoken set's id before recording starts.
                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_SPOKEN_RECORDING,
                        SpokenDataManager.getInstance().getSpokenDto().getId(),"");
                startRecording();
            }
        });

        // Tapping the waveform shown during recording ends it and hands the audio to the
        // evaluator.
        waveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });

        loadingCircleView = (ImageView) findViewById(R.id.loading_circle);

    }

    /**
     * Resets every control to its idle look first, because a card view may be reused for a
     * different item.
     */
    public void render(SpokenItemDTO realSpokenItem, SpokenRateResult spokenRateResult, SpannableStringBuilder index) {

        waveView.setVisibility(GONE);
        operateButtons.setVisibility(VISIBLE);

        spokenItem = realSpokenItem;
        isPlayingOriginal = false;
        isPlayingRecord = false;

        originalTextView.setText(realSpokenItem.getOriginalText());
        translationTextView.setText(realSpokenItem.getTranslation());
        //重置播放录音按钮
        playRecordTextView.setText("");
        playRecordTextView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_play_disable);

        indexTextView.setText(index);

        stopLoadingAnimation();
        playOriginalButton.setImageResource(R.drawable.ic_some_reading_player_triangle);
        tipsTextView.setText(getResources().getString(R.string.record_tips_one));

        // A stored rating is converted and, when present, colours the text and enables the tape
        // button.
        rateResult = SpokenDataManager.getInstance().convertRateResultToVO(spokenRateResult);
        if (rateResult != null) {
            showEvaluateResult(rateResult);
        }

        //如果针对当前spokenItem有操作的话，接着执行未完成的操作
        if (SpokenDataManager.getInstance().getCurOperateSpokenItem().first != null) {
            int operateType  = SpokenDataManager.getInstance().getCurOperateSpokenItem().first;
           if (operateType == 1) {
               if (spokenItem.equals(SpokenDataManager.getInstance().getCurOperateSpokenItem().second)) {
                   playOriginal();
               }
           } else if (operateType == 2) {
               if (spokenItem.equals(SpokenDataManager.getInstance().getCurOperateSpokenItem().second)) {
                   playRecord2();
               }
           } else if (operateType == 3) {
               if (spokenItem.equals(SpokenDataManager.getInstance().getCurOperateSpokenItem().second)) {
                   startRecording();
               }
           }
        }
    }

    /**
     * If the shared player is already playing this item's original audio, only the listener and
     * pause icon are restored; otherwise the spinner runs until onSeekCompletion, playback starts,
     * and the item is recorded as the current operation.
     */
    public void playOriginal() {
        isPlayingOriginal = true;
        // Shows the play tip with zero elapsed time until progress callbacks update it.
        tipsTextView.setText(String.format(getResources().getString(R.string.play_original_prefix), UiUtils.formatTimeText(0L)));
        if (AudioPlayerManager.getInstance(getContext()).isPlayingCurItem(spokenItem, 1)) {
            playOriginalButton.setImageResource(R.drawable.audio_player_pause);
            AudioPlayerManager.getInstance(getContext()).setListener(originalPlayerListener);
        } else {
            startLoadingAnimation();
            AudioPlayerManager.getInstance(getContext()).playOriginal(spokenItem.getResId(), spokenItem.getResSign(), originalPlayerListener);
            AudioPlayerManager.getInstance(getContext()).setCurPlayItem(spokenItem, 1);
            SpokenDataManager.getInstance().setCurOperateSpokenItem(Pair.create(1, spokenItem));
        }

    }

    /**
     * Restores the idle play icon and default tip after playback ends or fails.
     */
    private void resetOriginalPlayState() {
        stopLoadingAnimation();
        isPlayingOriginal = false;
        playOriginalButton.setImageResource(R.drawable.ic_some_reading_player_triangle);
        tipsTextView.setText(getResources().getString(R.string.record_tips_one));
    }

    /**
     * Does nothing when there is no rating, since the recording path comes from it.
     */
    private void playRecord2() {
       if (rateResult != null) {
           String recordFilePath = rateResult.recordFilePath;
           isPlayingRecord = true;
           if (new File(recordFilePath).exists()) {
               tipsTextView.setText(String.format(getResources().getString(R.string.play_record_prefix), UiUtils.formatTimeText(0L)));
               updatePlayRecordTape();
               if (AudioPlayerManager.getInstance(getContext()).isPlayingCurItem(spokenItem, 2)) {
               AudioPlayerManager.getInstance(getContext()).setListener(recordPlayerListener);
               } else {
               AudioPlayerManager.getInstance(getContext()).playRecord(recordFilePath, recordPlayerListener);
               AudioPlayerManager.getInstance(getContext()).setCurPlayItem(spokenItem, 2);
               SpokenDataManager.getInstance().setCurOperateSpokenItem(Pair.create(2, spokenItem));
               }
           } else {
               SpokenDataManager.getInstance().deleteRateResult(rateResult.rateResultId);
               SpokenDataManager.getInstance().getCacheRateResults().remove(rateResult.cacheKey);
               isPlayingRecord = false;
               //重置播放录音按钮
               playRecordTextView.setText("");
               playRecordTextView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_play_disable);
               originalTextView.setText(spokenItem.getOriginalText());
               CustomToast.showToast("找不到录音文件，请重新测评");
               rateResult = null;
           }
       }
    }

    /**
     * Requires rateResult to be non-null, because updatePlayRecordTape reads its score level.
     */
    private void onRecordPlayCompleted() {
        isPlayingRecord = false;
        updatePlayRecordTape();
        tipsTextView.setText(getResources().getString(R.string.record_tips_one));
    }

    /**
     * Any playback is paused first, even when the network check below then aborts recording.
     */
    private void startRecording() {
        //停止原文和录音的播放
        AudioPlayerManager.getInstance(getContext()).pausePlay();

        //没有网络提示
        if (NetworkType.isNetworkNoConnection()) {
            CustomToast.showToast(getResources().getString(R.string.network_is_not_vaild));
            return;
        }
        operateButtons.setVisibility(GONE);
        waveView.setVisibility(VISIBLE);
        waveView.setLineColor(UiUtils.getColor(R.color.red_c));
        tipsTextView.setText(getResources().getString(R.string.record_tips_two));
        // If the evaluator is already working on this item, the new listener is attached instead
        // of starting a second evaluation.
        if (SpokenEvaluator.getInstance().isEvaluatingCurItem(spokenItem)) {
            SpokenEvaluator.getInstance().setListener(evaluateListener);
        } else {
            SpokenEvaluator.getInstance().startEvaluating(spokenItem, rateResult, evaluateListener);
            SpokenDataManager.getInstance().setCurOperateSpokenItem(Pair.create(3, spokenItem));
        }

    }

    /**
     * Shows the rating tip and a flat blue wave at 0.3, below the 0.5 resting level of
     * onVolumeChanged, until the evaluator reports a result, an error or a cancel.
     */
    private void stopRecording() {
        tipsTextView.setText(getResources().getString(R.string.rating));
        waveView.update((float) 0.3);
        waveView.setLineColor(UiUtils.getColor(R.color.blue_a));
        SpokenEvaluator.getInstance().stopEvaluating();
    }

    private void startLoadingAnimation() {
        // The isStarted check stops repeated calls from stacking spinners; each turn is a full 360
        // degrees in 800 ms at constant speed, repeated until cancelled.
        if (loadingCircleView != null && (loadingAnimator == null || !loadingAnimator.isStarted())) {
            loadingCircleView.setImageResource(R.drawable.ic_some_reading_player_round_loading);
            loadingAnimator = ObjectAnimator
                    .ofFloat(loadingCircleView, "rotation", 0, 360)
                    .setDuration(800);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
            loadingAnimator.setInterpolator(new LinearInterpolator());
            loadingAnimator.start();
        }
    }

    /**
     * Swaps the waveform back for the operation buttons once evaluation has finished, failed or
     * been cancelled.
     */
    private void resetRecordingState() {
        waveView.setVisibility(GONE);
        operateButtons.setVisibility(VISIBLE);
        tipsTextView.setText(getResources().getString(R.string.record_tips_one));
    }

    /**
     * The static ring image is set even when no spinner was running, so this is also a plain
     * reset.
     */
    private void stopLoadingAnimation() {
        if (loadingAnimator != null && loadingAnimator.isStarted()) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }

        if (loadingCircleView != null) {
            loadingCircleView.setImageResource(R.drawable.ic_some_reading_player_round);
        }
    }

    /**
     * Colours each occurrence of a scored word in turn: the nth score in a word's list is applied
     * to its nth standalone match in the text. For example, 2.5 is red, 3.5 is the neutral colour
     * and 4.0 is green.
     */
    private void showEvaluateResult(RateResultVO rateResultVO) {
        rateResult = rateResultVO;
        SpannableStringBuilder spanBuffer = new SpannableStringBuilder();
        Iterator<Map.Entry<String, List<Float>>> entries = rateResultVO.wordScores.entrySet().iterator();
        // Matching runs on a lowercased copy, while spans go on the original text at the same
        // offsets.
        String originalText = spokenItem.getOriginalText().toLowerCase();
        spanBuffer.append(spokenItem.getOriginalText());
        while (entries.hasNext()) {
            Map.Entry<String, List<Float>> entry = entries.next();
            int index = -1;
            for (Float score : entry.getValue()) {
                // Searching from one past the previous match moves on to the next occurrence; once
                // a score finds no match, index becomes -1 and the following search starts again
                // from the beginning.
                index = findWordIndex(entry.getKey(), originalText, index + 1);
                if (index > -1) {
                    int colorRes;
                    if (score < 3) {
                        colorRes = R.color.red_c;
                    } else if (score >= 3 && score < 4) {
                        colorRes = R.color.color_33;
                    } else {
                        colorRes = R.color.green_b;
                    }
                    spanBuffer.setSpan(new ForegroundColorSpan(UiUtils.getColor(colorRes)), index, index + entry.getKey().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
        originalTextView.setText(spanBuffer);
        updatePlayRecordTape();
    }

    /**
     * Returns the first match of str at or after fromIndex that has no ASCII letter directly
     * before or after it, or -1. For "other the" and "the", the match at 1 is preceded by "o" and
     * is skipped, and 6 is returned.
     */
    private int findWordIndex(String str, String source, int fromIndex) {
        int index = -1;

        if (fromIndex >= source.length()) {
            return index;
        }

        index = source.indexOf(str, fromIndex);
        if (index != -1) {
            //取匹配处连同前一个字符、连同后一个字符的子串，判断是否为独立单词
            String strLeft = index > 0 && (index + str.length() <= source.length()) ? source.substring(index - 1, index + str.length()) : " ";
            String strRight = index <= (source.length() - 1) && (index + str.length() + 1) <= source.length() ? source.substring(index, index + str.length() + 1) : " ";
            if (allEnglish(strLeft) || allEnglish(strRight)) {
                //匹配处紧邻英文字母，不是独立单词，往后继续查找
                return findWordIndex(str, source, fromIndex + 1);
            }
        }
        return index;
    }

    /**
     * True only if every character is an ASCII letter; an empty string also gives true.
     */
    public static boolean allEnglish(String s) {
        boolean isEng = true;
        for (int i = 0; i < s.length(); i++) {
            if ((s.charAt(i) >= 'A' && s.charAt(i) <= 'Z') || (s.charAt(i) >= 'a' && s.charAt(i) <= 'z')) {
                isEng = true;
            } else {
                return false;
            }
        }
        return isEng;
    }

    /**
     * Requires a non-null rateResult. A score level outside -1 to 1 leaves the button as it was.
     * While playing, it shows a coloured stop tape with no text; otherwise it shows a play tape
     * with the score scaled to 100, for example 4.2 gives 84, and no number for level -1.
     */
    private void updatePlayRecordTape() {

        if (isPlayingRecord) {
            playRecordTextView.setText("");
            switch (rateResult.scoreLevel) {
                case -1:
                    playRecordTextView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_stop_red);
                    break;
                case 0:
                    playRecordTextView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_stop_yelow);
                    break;
                case 1:
                    playRecordTextView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_stop_green);
                    break;
            }
        } else {
            switch (rateResult.scoreLevel) {
                case -1:
                    playRecordTextView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_play_red);
                    playRecordTextView.setText("");
                    break;
                case 0:
                    playRecordTextView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_play_yellow);
                    playRecordTextView.setText(String.valueOf((int) (rateResult.score * 20)));
                    break;
                case 1:
                    playRecordTextView.setBackgroundResource(R.drawable.ic_some_reading_tapetest_tape_play_green);
                    playRecordTextView.setText(String.valueOf((int) (rateResult.score * 20)));
                    break;
            }
        }


    }

    private AudioPlayer.PlayerListener originalPlayerListener = new AudioPlayer.PlayerListener() {
        @Override
        public void onGetUrl(String playUrl) {
            // The URL is cached only when determineNetworkType returns 1.
            if (NetworkType.determineNetworkType() == 1) {
                SpokenCache.getInstance().cache(spokenItem.getResId(), playUrl);
            }
        }

        @Override
        public void onPrepared() {
            isPlayingOriginal = true;
            // Playback begins by seeking to the sentence start; the spinner stays until that seek
            // completes.
            AudioPlayerManager.getInstance(getContext()).seekTo(spokenItem.getPlayStart());
        }

        @Override
        public void onCompletion() {
           resetOriginalPlayState();
        }

        @Override
        public void onPlaybackProgress(long currentPosition, long totalDuration) {
            //停在最后300ms
            if (currentPosition + 300 >= spokenItem.getPlayEnd()) {
                AudioPlayerManager.getInstance(getContext()).pausePlay();
            } else if (isPlayingOriginal && currentPosition > spokenItem.getPlayStart()) {
                tipsTextView.setText(String.format(getResources().getString(R.string.play_original_prefix), UiUtils.formatTimeText((currentPosition - spokenItem.getPlayStart()) / 1000)));
            }
        }

        @Override
        public void onError(String errorInfo) {
            CustomToast.showToast(errorInfo);
            stopLoadingAnimation();
            resetOriginalPlayState();
        }

        @Override
        public void onSeekCompletion() {
            stopLoadingAnimation();
            playOriginalButton.setImageResource(R.drawable.audio_player_pause);
        }

    };

    private AudioPlayer.PlayerListener recordPlayerListener = new AudioPlayer.PlayerListener() {
        @Override
        public void onGetUrl(String playUrl) {

        }

        @Override
        public void onPrepared() {
            // Confirms the flag that playRecord2 already set.
            isPlayingRecord = true;
        }

        @Override
        public void onCompletion() {
            onRecordPlayCompleted();
        }

        @Override
        public void onPlaybackProgress(long currentPos, long totalDuration) {
            if (isPlayingRecord) {
                // Progress is shown in whole seconds from the start of the recording.
                tipsTextView.setText(String.format(getResources().getString(R.string.play_record_prefix), UiUtils.formatTimeText((currentPos) / 1000)));
            }
        }

        @Override
        public void onError(String errorInfo) {
            CustomToast.showToast(errorInfo);
            onRecordPlayCompleted();
        }

        @Override
        public void onSeekCompletion() {

        }
    };

    private SpokenEvaluator.EvaluateListener evaluateListener = new SpokenEvaluator.EvaluateListener() {
        @Override
        public void onVolumeChanged(int volume) {
            // Maps the volume onto the wave height with a 0.5 floor, so volume 0 gives 0.5 and
            // volume 4 gives 1.0.
            waveView.update((float) ((float) (volume / 8.0) + 0.5));
        }

        @Override
        public void onCancel() {
            resetRecordingState();
        }

        @Override
        public void onResult(RateResultVO rateResultVO) {
            resetRecordingState();
            // The new result replaces rateResult, recolours the text and enables the tape button.
            showEvaluateResult(rateResultVO);
        }

        @Override
        public void onError(String errorCode) {
            // A lost connection gets the generic failure tip instead of the evaluator's error
            // code.
            if (NetworkType.isNetworkNoConnection()) {
                CustomToast.showToast(getResources().getString(R.string.evaluate_fail_tips));
            } else {
                CustomToast.showToast(errorCode);
            }
            resetRecordingState();
        }
    };
}
