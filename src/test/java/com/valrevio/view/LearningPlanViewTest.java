/*
 * Builds LearningPlanView on its own in a plain Activity and gives it six joined plans: ids 1551
 * to 1556, names 计划1 to 计划6 and pass counts 1 to 6. It checks the header, the first plan's name
 * and count, and that the pager has five pages. A tap on the first page must start
 * LearningPlanPublicityActivity with planId 1551. The more link's intent is then built into
 * StudyPlanListActivity, which must list 计划6. findPlan locates that plan by its tag so that its
 * tap can be checked to carry planId 1556.
 */
package com.valrevio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valrevio.learning.StudyPlanListActivity;
import com.valrevio.mediator.R;
import com.valrevio.TestApp;
import com.yt.ytdeep.client.dto.StudyPlanDTO;
import com.yt.ytdeep.client.dto.UserStudyPlanDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The user's study plans show in the plan view; a plan and the whole list open their screens. */
@RunWith(RobolectricTestRunner.class)
public class LearningPlanViewTest {

    @Test
    public void showsTheUsersPlansAndOpensThemAndTheirList() {
        // A plain Activity is the host, so the view is tested with no app screen around it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LearningPlanView view = new LearningPlanView(activity);
        activity.setContentView(view);
        List<UserStudyPlanDTO> mine = new ArrayList<UserStudyPlanDTO>();
        for (int i = 1; i <= 6; i++) {
            StudyPlanDTO plan = new StudyPlanDTO();
            // 1550 + i pairs plan i with id 155i, so the first plan is 1551 and the sixth is 1556,
            // the two planIds checked below.
            plan.setId(1550L + i);
            plan.setName("计划" + i);
            UserStudyPlanDTO joined = new UserStudyPlanDTO();
            joined.setStudyPlan(plan);
            joined.setPassNum(i);
            mine.add(joined);
        }
        view.setPlans(mine);
        List<String> texts = TestApp.shown(activity);
        assertTrue(texts.toString(), texts.contains("我的学习计划"));
        assertTrue(texts.toString(), texts.contains("计划1"));
        // The first plan's pass count of 1 is shown as 已完成1节.
        assertTrue(texts.toString(), texts.contains("已完成1节"));
        // The pager reports five pages, although six plans were given.
        assertEquals(5, ((ViewPager) view.findViewById(R.id.view_pager)).getAdapter().getCount());

        ViewPager pager = (ViewPager) view.findViewById(R.id.view_pager);
        // Taps the pager's first child; the planId of 1551 expected below ties that child to the
        // first plan.
        pager.getChildAt(0).performClick();
        Intent plan = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valrevio.learning.LearningPlanPublicityActivity", plan.getComponent().getClassName());
        assertEquals(1551L, plan.getLongExtra("planId", 0));

        view.findViewById(R.id.tv_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        // The more link's intent is built into the list screen, which must show the same header
        // and also the sixth plan.
        StudyPlanListActivity list = Robolectric.buildActivity(StudyPlanListActivity.class, more).setup().get();
        texts = TestApp.shown(list);
        assertTrue(texts.toString(), texts.contains("我的学习计划"));
        assertTrue(texts.toString(), texts.contains("计划6"));
        View sixth = findPlan(list.getWindow().getDecorView(), "计划6");
        sixth.performClick();
        assertEquals(1556L, shadowOf(list).getNextStartedActivity().getLongExtra("planId", 0));
    }

    /**
     * Searches the view tree depth first for a StudyPlanItemView whose StudyPlanDTO tag has the
     * given name. It returns the first match in child order, or null if there is none. The cast
     * expects every StudyPlanItemView's tag to be a StudyPlanDTO.
     */
    private static View findPlan(View view, String name) {
        if (view instanceof StudyPlanItemView && ((StudyPlanDTO) view.getTag()).getName().equals(name)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findPlan(((android.view.ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
