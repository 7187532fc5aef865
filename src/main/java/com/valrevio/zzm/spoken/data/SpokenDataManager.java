package com.valrevio.zzm.spoken.data;

import android.util.Pair;
import android.util.Xml;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.Logger;
import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;
import com.valrevio.kdtk.ormlite.SpokenRateResult;
import com.valrevio.kdtk.sdk.service.SpokenService;
import com.valrevio.kdtk.user.UserManager;
import com.yt.ytdeep.client.dto.CatalogDTO;
import com.yt.ytdeep.client.dto.SpokenDTO;
import com.yt.ytdeep.client.dto.SpokenItemDTO;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The spoken test that is open: the book's test (SpokenDTO), the user's stored ratings of its
 * sentences (SpokenRateResult, the rating as the evaluator's XML), where the user left off, and
 * which sentence the user is working on (1 playing the original, 2 playing the recording, 3
 * recording), so a card shown again can go on with it.
 */
public class SpokenDataManager {

    private static final String TAG = "SpokenDataManager";
    private static final String KEY_TIPS_SHOWN = "spoken_evaluator_tips_shown";
    private static final String KEY_LAST_SECTION = "spoken_last_section_%s_%s";
    private static final String KEY_LAST_ITEM = "spoken_last_item_%s_%s_%s";

    private static SpokenDataManager instance;

    private SpokenDTO spokenDto;
    private final Map<String, SpokenRateResult> cacheRateResults = new HashMap<String, SpokenRateResult>();
    private Pair<Integer, SpokenItemDTO> curOperateSpokenItem = new Pair<Integer, SpokenItemDTO>(null, null);
    private DefaultOrmliteDbHelper dbHelper;

    private SpokenDataManager() {
    }

    public static synchronized SpokenDataManager getInstance() {
        if (instance == null) {
            instance = new SpokenDataManager();
        }
        return instance;
    }

    /**
     * Loads the book's spoken test and the user's ratings of it, then tells the handler.
     */
    public void getSpoken(Long bookId, final INetDataHandler<SpokenDTO> handler) {
        SpokenService service = BeanManager.getBean(SpokenService.class);
        service.getSpoken(bookId, new INetDataHandler<SpokenDTO>() {
            @Override
            public void bizSuccess(SpokenDTO spokenDTO) {
                spokenDto = spokenDTO;
                loadRateResults();
                if (handler != null) {
                    handler.bizSuccess(spokenDTO);
                }
            }

            @Override
            public boolean bizFail(RPCResult<SpokenDTO> result, NetResponse<SpokenDTO> response) {
                return handler != null && handler.bizFail(result, response);
            }
        });
    }

    public SpokenDTO getSpokenDto() {
        return spokenDto;
    }

    /**
     * The section the user left off in, else the first one with sentences; null when the test has
     * none.
     */
    public CatalogDTO getLastSpokenSection() {
        if (spokenDto == null || spokenDto.getChapters() == null) {
            return null;
        }
        String saved = prefs().getVal(String.format(KEY_LAST_SECTION, userId(), spokenDto.getId()), "");
        CatalogDTO first = null;
        for (CatalogDTO chapter : spokenDto.getChapters()) {
            if (chapter.getSections() == null) {
                continue;
            }
            for (CatalogDTO section : chapter.getSections()) {
                if (section.getSpokenItems() == null || section.getSpokenItems().isEmpty()) {
                    continue;
                }
                if (first == null) {
                    first = section;
                }
                if (section.getId() != null && String.valueOf(section.getId()).equals(saved)) {
                    return section;
                }
            }
        }
        return first;
    }

    public void saveLastSpokenSectionId(Long sectionId) {
        if (spokenDto != null) {
            prefs().putSharedPreferences(String.format(KEY_LAST_SECTION, userId(), spokenDto.getId()),
                    String.valueOf(sectionId));
        }
    }

    public void saveLastSpokenItemPosition(Long sectionId, int position) {
        if (spokenDto != null) {
            prefs().putSharedPreferences(String.format(KEY_LAST_ITEM, userId(), spokenDto.getId(), sectionId), position);
        }
    }

    /**
     * The card that was open when the section was last left; 0 when none was.
     */
    public int getLastSpokenItemPosition(Long sectionId) {
        if (spokenDto == null) {
            return 0;
        }
        return prefs().getVal(String.format(KEY_LAST_ITEM, userId(), spokenDto.getId(), sectionId), 0);
    }

    public boolean hasShownEvaluatorTips() {
        return prefs().getVal(KEY_TIPS_SHOWN, 0) == 1;
    }

    public void setHasShownEvaluatorTips() {
        prefs().putSharedPreferences(KEY_TIPS_SHOWN, 1);
    }

    public void setCurOperateSpokenItem(Pair<Integer, SpokenItemDTO> operateItem) {
        curOperateSpokenItem = operateItem == null ? new Pair<Integer, SpokenItemDTO>(null, null) : operateItem;
    }

    /**
     * Never null; both parts are null while the user works on no sentence.
     */
    public Pair<Integer, SpokenItemDTO> getCurOperateSpokenItem() {
        return curOperateSpokenItem;
    }

    /**
     * The user's stored rating of the sentence; null when it has none.
     */
    public SpokenRateResult getRateResult(Long spokenItemId) {
        return cacheRateResults.get(cacheKey(spokenItemId));
    }

    /**
     * The ratings of the open test, by cache key.
     */
    public Map<String, SpokenRateResult> getCacheRateResults() {
        return cacheRateResults;
    }

    /**
     * Stores a new rating of the sentence, in place of an earlier one.
     */
    public SpokenRateResult saveRateResult(SpokenItemDTO item, String recordFilePath, String resultXml) {
        SpokenRateResult result = getRateResult(item.getId());
        if (result == null) {
            result = new SpokenRateResult();
        }
        result.setSpokenItemId(item.getId());
        result.setSpokenId(spokenDto != null ? spokenDto.getId() : null);
        result.setUserId(userId());
        result.setRecordFilePath(recordFilePath);
        result.setResultXml(resultXml);
        try {
            dao().createOrUpdate(result);
        } catch (SQLException e) {
            Logger.e(TAG, "rating of " + item.getId() + " not stored", e);
        }
        cacheRateResults.put(cacheKey(item.getId()), result);
        return result;
    }

    public void deleteRateResult(Long rateResultId) {
        if (rateResultId == null) {
            return;
        }
        try {
            dao().deleteById(rateResultId);
        } catch (SQLException e) {
            Logger.e(TAG, "rating " + rateResultId + " not deleted", e);
        }
    }

    /**
     * The rating as the cards show it; null when there is none or its XML holds no total score.
     * The XML is the evaluator's: nested elements carrying total_score, the outermost one for the
     * whole reading and one "word" element per word with its content.
     */
    public RateResultVO convertRateResultToVO(SpokenRateResult rateResult) {
        if (rateResult == null || rateResult.getResultXml() == null) {
            return null;
        }
        Float total = null;
        RateResultVO vo = new RateResultVO();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(rateResult.getResultXml()));
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String score = parser.getAttributeValue(null, "total_score");
                if (score == null) {
                    continue;
                }
                if ("word".equals(parser.getName())) {
                    String word = parser.getAttributeValue(null, "content");
                    if (word == null || "sil".equals(word) || "fil".equals(word)) {
                        continue;
                    }
                    String key = word.toLowerCase();
                    List<Float> scores = vo.wordScores.get(key);
                    if (scores == null) {
                        scores = new ArrayList<Float>();
                        vo.wordScores.put(key, scores);
                    }
                    scores.add(Float.parseFloat(score));
                } else if (total == null && !"syll".equals(parser.getName()) && !"phone".equals(parser.getName())) {
                    // the outermost scored element: the whole reading
                    total = Float.parseFloat(score);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "rating " + rateResult.getId() + " not readable", e);
            return null;
        }
        if (total == null) {
            return null;
        }
        vo.score = total;
        vo.scoreLevel = RateResultVO.levelOf(total);
        vo.recordFilePath = rateResult.getRecordFilePath();
        vo.rateResultId = rateResult.getId();
        vo.cacheKey = cacheKey(rateResult.getSpokenItemId());
        return vo;
    }

    /**
     * Forgets the open test.
     */
    public void release() {
        spokenDto = null;
        cacheRateResults.clear();
        curOperateSpokenItem = new Pair<Integer, SpokenItemDTO>(null, null);
        SpokenCache.getInstance().clear();
    }

    private void loadRateResults() {
        cacheRateResults.clear();
        if (spokenDto == null) {
            return;
        }
        try {
            Map<String, Object> where = new HashMap<String, Object>();
            where.put("userId", userId());
            where.put("spokenId", spokenDto.getId());
            for (SpokenRateResult result : dao().queryForFieldValuesArgs(where)) {
                cacheRateResults.put(cacheKey(result.getSpokenItemId()), result);
            }
        } catch (SQLException e) {
            Logger.e(TAG, "ratings not read", e);
        }
    }

    private String cacheKey(Long spokenItemId) {
        return userId() + "_" + spokenItemId;
    }

    private static Long userId() {
        return UserManager.getInstance().getUserId();
    }

    private static SharedPreferenceUtil prefs() {
        return new SharedPreferenceUtil(AndroidBase.getBaseContext());
    }

    private synchronized Dao<SpokenRateResult, Long> dao() throws SQLException {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(AndroidBase.getBaseContext(), DefaultOrmliteDbHelper.class);
        }
        return dbHelper.getSpokenRateResultDao();
    }
}
