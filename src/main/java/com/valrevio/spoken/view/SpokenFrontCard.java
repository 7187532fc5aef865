/*
 * Shows the front face of a spoken-practice card: one item's original text and translation, plus a
 * score badge when a stored evaluation exists. bind looks the evaluation up through
 * SpokenDataManager from the given rate result and shows or hides the badge. updateScore then
 * picks the badge color and number from the evaluation's level.
 */
package com.valrevio.spoken.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.SpokenItemDTO;
import com.valrevio.clickread.R;
import com.valrevio.kdtk.ormlite.SpokenRateResult;
import com.valrevio.spoken.data.EvaluationResult;
import com.valrevio.spoken.data.SpokenDataManager;

public class SpokenFrontCard extends LinearLayout {

    private TextView originalText;
    private TextView translationText;
    private ImageView scoreBackground;
    private TextView scoreText;
    /**
     * Replaced on every bind and null when no evaluation was found, in which case updateScore is
     * not called.
     */
    private EvaluationResult evaluateResult;

    public SpokenFrontCard(Context context) {
        super(context);
        initViews(context);
    }

    public SpokenFrontCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SpokenFrontCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_spoken_front_card, this, true);
        originalText = (TextView) findViewById(R.id.tv_original_text_front);
        translationText = (TextView) findViewById(R.id.tv_translation_front);
        scoreBackground = (ImageView) findViewById(R.id.iv_score_bg);
        scoreText = (TextView) findViewById(R.id.tv_score);
    }

    /**
     * Each call overwrites both texts and the badge visibility, so binding the card again shows
     * only the new item's state.
     */
    public void bind(SpokenItemDTO spokenItemDTO, SpokenRateResult result) {
        originalText.setText(spokenItemDTO.getOriginalText());
        translationText.setText(spokenItemDTO.getTranslation());
        evaluateResult = SpokenDataManager.getInstance().findResult(result);
        if (evaluateResult != null) {
            scoreBackground.setVisibility(VISIBLE);
            scoreText.setVisibility(VISIBLE);
            updateScore(evaluateResult);
        } else {
            scoreBackground.setVisibility(GONE);
            scoreText.setVisibility(GONE);
        }
    }

    private void updateScore(EvaluationResult result) {
        // Levels -1, 0 and 1 map to red, yellow and green. Level -1 shows no number, while the
        // other two show the score times 20, truncated, so 3.5 shows 70. Any other level leaves
        // the previous badge content.
        switch (result.level) {
            case -1:
                scoreText.setText("");
                scoreBackground.setImageResource(R.drawable.ic_some_reading_tapetest_score_label_red);
                break;
            case 0:
                scoreText.setText(String.valueOf((int) (evaluateResult.score * 20)));
                scoreBackground.setImageResource(R.drawable.ic_some_reading_tapetest_score_label_yellow);
                break;
            case 1:
                scoreText.setText(String.valueOf((int) (evaluateResult.score * 20)));
                scoreBackground.setImageResource(R.drawable.ic_some_reading_tapetest_score_label_green);
                break;
        }
    }
}
