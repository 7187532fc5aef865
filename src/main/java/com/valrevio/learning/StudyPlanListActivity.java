/*
 * Builds a vertical, scrollable column of plan item views from the intent's extras and sends each
 * tap according to the mode read at creation. onCreate stores the mode flag and the counter in
 * fields that onClick reads later, so both stay fixed for the activity's lifetime.
 */
package com.valrevio.learning;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.stat.ModuleStatCallback;
import com.valrevio.mediator.route.StudyPlanNavigator;
import com.valrevio.view.StudyPlanItemView;
import com.yt.ytdeep.client.dto.StudyPlanDTO;

import java.util.List;

/**
 * The plans of a module ("plans", under "title"). In a home module's list ("compact") a plan opens
 * its promotion page and the click counts for the module ("stat"); otherwise it opens its detail.
 */
public class StudyPlanListActivity extends BaseActivity3 implements View.OnClickListener {

    private boolean compact;
    private ModuleStatCallback stat;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "compact" extra the flag is false, so a caller that sets nothing gets the
        // detail behaviour.
        compact = getIntent().getBooleanExtra("compact", false);
        stat = (ModuleStatCallback) getIntent().getSerializableExtra("stat");
        List<StudyPlanDTO> plans = (List<StudyPlanDTO>) getIntent().getSerializableExtra("plans");
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        // A missing "plans" extra leaves the column empty but still shows the scroll view and the
        // title.
        if (plans != null) {
            for (StudyPlanDTO plan : plans) {
                StudyPlanItemView item = new StudyPlanItemView(this);
                item.bindPlan(plan);
                item.setOnClickListener(this);
                list.addView(item);
            }
        }
        setContentView(scroll);
        setHeadTitle(getIntent().getStringExtra("title"));
    }

    @Override
    public void onClick(View v) {
        // The plan is taken from the clicked view's tag, not from the list, so every item view
        // must carry its StudyPlanDTO as its tag.
        StudyPlanDTO plan = (StudyPlanDTO) v.getTag();
        if (compact) {
            StudyPlanNavigator.openStudyPlan(this, plan.getId(), "4.22.lessonrecommend");
            // The counter is optional, and only compact-mode clicks reach it, after navigation has
            // started.
            if (stat != null) {
                stat.onModuleClick();
            }
        } else {
            StudyPlanNavigator.openStudyPlanDetail(this, plan.getId(), "");
        }
    }
}
