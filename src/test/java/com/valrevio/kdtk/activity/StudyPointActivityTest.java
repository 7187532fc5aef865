package com.valrevio.kdtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ralriro.tool.series.SerializableTool;
import com.valrevio.kdtk.R;
import com.valrevio.TestApp;
import com.yt.ytdeep.client.dto.StudyPointDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** A channel's knowledge points, as the exercise tabs open them: a point is favoured. */
@RunWith(RobolectricTestRunner.class)
public class StudyPointActivityTest {

    private TestApp session;

    @Before
    public void signIn() throws Exception {
        session = new TestApp("/standin/study.json");
        TestApp.signIn("13800001010", "study10");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Reads user 1010's favourites of target type 2, the type these tests find point favourites
     * under.
     */
    private List<JSONObject> favouredPoints() {
        JSONObject query = new JSONObject();
        query.put("userId", 1010L);
        query.put("targetType", 2);
        return session.server.find("userfavoriteservice", query);
    }

    @Test
    public void aFavouritePointIsTakenBackAndFavouredAgain() throws Exception {
        StudyPointDTO point = new StudyPointDTO();
        point.setId(9901L);
        point.setTitle("be动词");
        point.setContent("am / is / are");
        // as the favourites tab opens a channel's favourite points
        Intent intent = new Intent(session.app, StudyPointActivity.class)
                .putExtra("studyPointList", SerializableTool.serialize(Collections.singletonList(point)))
                .putExtra("channelId", 9301L).putExtra("channelName", "系动词").putExtra("from", 7);
        StudyPointActivity page = TestApp.open(intent, StudyPointActivity.class, 60);
        // The list of texts is the failure message, so a missing label shows what the screen
        // displayed instead.
        assertTrue(TestApp.texts(page).toString(), TestApp.texts(page).contains("取消收藏"));

        page.findViewById(R.id.tv_fav).performClick();
        TestApp.settle(60);
        // The first click takes the favourite back, leaving no record for the user.
        assertTrue(favouredPoints().isEmpty());

        page.findViewById(R.id.tv_fav).performClick();
        TestApp.settle(60);
        // After the second click the restored record points at the same point id, 9901.
        assertEquals(9901L, favouredPoints().get(0).getLongValue("targetId"));
    }
}
