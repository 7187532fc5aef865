/*
 * Checks that the shop, weekly and topic list screens render what their launch intent carries. The
 * shown helper puts a serializable list under the screen's own extra key plus a "title" extra,
 * builds the activity through setup, lets pending work settle and returns the texts on screen.
 * Each test passes a one-item list and looks for that item's name, and for the shop screen also
 * its title.
 */
package com.valrevio.zzm.home.recommend;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.valrevio.TestApp;
import com.yt.ytdeep.client.dto.LearnTopicDTO;
import com.yt.ytdeep.client.dto.ShopDTO;
import com.yt.ytdeep.client.dto.WeekRecommendDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The shop, weekly and topic pages (reached by their intents) list what the intent hands them. */
@RunWith(RobolectricTestRunner.class)
public class RecommendListPagesTest {

    /**
     * Returns the activity's texts after settling, so a test checks exact strings, and the list is
     * also the assertion message when a check fails.
     */
    private static List<String> shown(Class<? extends Activity> page, String extra, Serializable items, String title)
            throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        // The extra key is chosen by each test: "shops", "recommends" or "topics".
        intent.putExtra(extra, items);
        // The weekly and topic tests pass null, so for them the "title" extra is present but
        // carries no value.
        intent.putExtra("title", title);
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        // Setup only creates and resumes the activity; settling lets the list fill before the
        // texts are read.
        TestApp.settle(10);
        return TestApp.texts(activity);
    }

    @Test
    public void theShopPageListsItsShops() throws Exception {
        ArrayList<ShopDTO> shops = new ArrayList<ShopDTO>();
        ShopDTO shop = new ShopDTO();
        shop.setName("新华书店");
        shops.add(shop);
        List<String> shown = shown(RecommendShopActivity.class, "shops", shops, "书店");
        // Both the title passed as "书店" and the shop name must appear, which proves the screen
        // uses the title extra as well as the list.
        assertTrue(shown.toString(), shown.contains("书店") && shown.contains("新华书店"));
    }

    @Test
    public void theWeeklyPageListsItsPicks() throws Exception {
        ArrayList<WeekRecommendDTO> picks = new ArrayList<WeekRecommendDTO>();
        WeekRecommendDTO pick = new WeekRecommendDTO();
        pick.setName("本周好书");
        picks.add(pick);
        List<String> shown = shown(WeeklyRecommendActivity.class, "recommends", picks, null);
        assertTrue(shown.toString(), shown.contains("本周好书"));
    }

    @Test
    public void theTopicPageListsItsTopics() throws Exception {
        ArrayList<LearnTopicDTO> topics = new ArrayList<LearnTopicDTO>();
        LearnTopicDTO topic = new LearnTopicDTO();
        topic.setName("中考冲刺");
        topics.add(topic);
        List<String> shown = shown(LearningTopicActivity.class, "topics", topics, null);
        assertTrue(shown.toString(), shown.contains("中考冲刺"));
    }
}
