/*
 * Front face of a speaking-practice card: it shows one sentence with its translation and, when a
 * stored rating exists, a coloured score label. render converts the stored rating through
 * SpokenDataManager and either shows the label via showScore or hides it.
 */
package com.valrevio.zzm.spoken.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.SpokenItemDTO;
import com.valrevio.kdtk.ormlite.SpokenRateResult;
import com.valrevio.zzm.R;
import com.valrevio.zzm.spoken.data.RateResultVO;
import com.valrevio.zzm.spoken.data.SpokenDataManager;

/**
 * 口语练习card，单条录音展示界面
 */
public class SpokenFrontCard extends LinearLayout {

    /**
     * Null when the item has not been evaluated; render sets it on every call.
     */
    private RateResultVO rateResult;

    //原文
    private TextView originalTextView;
    //翻译
    private TextView translationTextView;
    //打分背景
    private ImageView scoreBackground;
    //打分
    private TextView scoreTextView;

    public SpokenFrontCard(Context context) {
        super(context);
        init(context);
    }

    public SpokenFrontCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpokenFrontCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view and looks up the four child views; every constructor
     * calls it.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_spoken_front_card, this, true);
        originalTextView = (TextView) findViewById(R.id.tv_original_text_front);
        translationTextView = (TextView) findViewById(R.id.tv_translation_front);
        scoreBackground = (ImageView)findViewById(R.id.iv_score_bg);
        scoreTextView = (TextView)findViewById(R.id.tv_score);
    }

    public void render(SpokenItemDTO spokenItemDTO, SpokenRateResult spokenRateResult) {
        originalTextView.setText(spokenItemDTO.getOriginalText());
        translationTextView.setText(spokenItemDTO.getTranslation());
        rateResult = SpokenDataManager.getInstance().convertRateResultToVO(spokenRateResult);
        // Both label views are shown or hidden together each time, so a reused card never keeps a
        // previous item's score.
        if (rateResult != null) {
            scoreBackground.setVisibility(VISIBLE);
            scoreTextView.setVisibility(VISIBLE);
            showScore(rateResult);
        } else {
            scoreBackground.setVisibility(GONE);
            scoreTextView.setVisibility(GONE);
        }
    }

    /**
     * Level -1 shows a red label with no number. Levels 0 and 1 show yellow and green labels with
     * the score scaled to 100, so 3.5 shows 70. Any other level leaves the label unchanged.
     */
    private void showScore(RateResultVO rateResult) {
        switch (rateResult.scoreLevel) {
            case -1:
                scoreTextView.setText("");
                scoreBackground.setImageResource(R.drawable.ic_some_reading_tapetest_score_label_red);
                break;
            case 0:
                scoreTextView.setText(String.valueOf((int) (rateResult.score * 20)));
                scoreBackground.setImageResource(R.drawable.ic_some_reading_tapetest_score_label_yellow);
                break;
            case 1:
                scoreTextView.setText(String.valueOf((int) (rateResult.score * 20)));
                scoreBackground.setImageResource(R.drawable.ic_some_reading_tapetest_score_label_green);
                break;

        }
    }

}
