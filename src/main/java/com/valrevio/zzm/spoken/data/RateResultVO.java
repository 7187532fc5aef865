package com.valrevio.zzm.spoken.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A rating of one spoken sentence as the cards show it, read from the stored SpokenRateResult.
 * Scores are those of the rating (0 to 5); the cards show them times 20.
 */
public class RateResultVO {

    /** -1 poor (below 3), 0 fair (3 to below 4), 1 good (4 and above) */
    public int scoreLevel;
    /** the sentence's total score */
    public float score;
    /** the user's recording */
    public String recordFilePath;
    /** id of the stored SpokenRateResult */
    public Long rateResultId;
    /** key of the result in SpokenDataManager's cache */
    public String cacheKey;
    /** each word of the sentence (lower case) with its scores, one per time it is said, in order */
    public Map<String, List<Float>> wordScores = new LinkedHashMap<String, List<Float>>();

    public static int levelOf(float score) {
        if (score < 3) {
            return -1;
        } else if (score < 4) {
            return 0;
        }
        return 1;
    }
}
