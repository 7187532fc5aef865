/*
 * Shows one section's task page and records it as passed. The section from the arguments drives
 * both the display and the finish call. When the section is absent, initData stops early and
 * disables the button, so finishSection, which reads the section's id, cannot run. The progress
 * line comes from a JSON text in a local cache, rebuilt into StudyPlanParams. Finishing disables
 * the button during the request. On success it posts the star count and closes the host activity;
 * on failure it re-enables the button.
 */
package com.valrevio.learning.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.cache.LocalCache;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.learning.R;
import com.valrevio.learning.data.PlanDataManager;
import com.valrevio.learning.event.RatingEvent;
import com.valrevio.mediator.params.StudyPlanParams;
import com.yt.ytdeep.client.dto.StudyPlanCatalogDTO;
import com.yt.ytdeep.client.dto.UserStudyPlanDTO;

/**
 * The task page of one section of a study plan (argument "catalog", the section): where the user
 * stands in the plan (what the plan's page cached under "StudyPlanParams"), and finishing the
 * section with the stars the user gives the own mastery (1 to 3). A finished section is recorded
 * on the server, a RatingEvent tells the plan's page, and the page closes.
 */
public class PlanTaskFragment extends BaseFragment {

    static final String CACHE_PARAMS = "StudyPlanParams";

    private TextView planNameView;
    private TextView sectionNameView;
    private TextView progressView;
    private RatingBar starsView;
    private Button finishButton;

    private StudyPlanCatalogDTO section;
    private PlanDataManager dataManager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_plan_task;
    }

    @Override
    protected void initView() {
        planNameView = (TextView) rootView.findViewById(R.id.tv_plan_name);
        sectionNameView = (TextView) rootView.findViewById(R.id.tv_section_name);
        progressView = (TextView) rootView.findViewById(R.id.tv_plan_progress);
        starsView = (RatingBar) rootView.findViewById(R.id.rb_stars);
        finishButton = (Button) rootView.findViewById(R.id.btn_finish_section);
    }

    @Override
    protected void bindActions() {
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSection();
            }
        });
    }

    @Override
    protected void initData() {
        dataManager = new PlanDataManager();
        // Without arguments, or without a "catalog" entry, the section is null and the page stays
        // inert.
        section = getArguments() == null ? null : (StudyPlanCatalogDTO) getArguments().getSerializable("catalog");
        if (section == null) {
            finishButton.setEnabled(false);
            return;
        }
        sectionNameView.setText(section.getName());
        StudyPlanParams params = readParams();
        if (params != null) {
            planNameView.setText(params.getPlanName());
            StringBuilder progress = new StringBuilder();
            if (params.getJoinDays() != null) {
                progress.append("已加入").append(params.getJoinDays()).append("天　");
            }
            // A null passNum or sectionNum shows as 0 through valueOf.
            progress.append("已通过").append(valueOf(params.getPassNum())).append('/').append(valueOf(params.getSectionNum()))
                    .append("节");
            progressView.setText(progress);
        }
    }

    /**
     * Unboxing a null Integer directly would throw a NullPointerException; this maps null to 0
     * instead.
     */
    private static int valueOf(Integer value) {
        return value == null ? 0 : value;
    }

    /**
     * What the plan's page cached for this section; null when nothing (readable) is there.
     */
    private StudyPlanParams readParams() {
        LocalCache cache = new LocalCache();
        try {
            String text = cache.get(CACHE_PARAMS);
            if (text == null) {
                return null;
            }
            // Malformed text makes fastjson throw a RuntimeException, which is caught below, so
            // the page shows no progress instead of failing.
            JSONObject json = JSON.parseObject(text);
            // Keys missing from the JSON come back as null; the arguments run planName,
            // sectionName, joinDays, learnerCount, passNum, sectionNum, url.
            return new StudyPlanParams(json.getString("planName"), json.getString("sectionName"),
                    json.getInteger("joinDays"), json.getInteger("learnerCount"), json.getInteger("passNum"),
                    json.getInteger("sectionNum"), json.getString("url"));
        } catch (RuntimeException e) {
            return null;
        } finally {
            // The cache is released on every path, including the early null return and the caught
            // failure.
            cache.release();
        }
    }

    private void finishSection() {
        // The rating is rounded, then clamped to 1..3: 0.0 becomes 1, 2.5 rounds to 3, and 3.5
        // rounds to 4 and is cut to 3.
        final int stars = Math.max(1, Math.min(3, Math.round(starsView.getRating())));
        // The button is disabled before the request, so a second tap cannot send another pass
        // while the first is pending.
        finishButton.setEnabled(false);
        dataManager.passSection(section.getId(), stars, new INetDataHandler<UserStudyPlanDTO>() {
            @Override
            public void bizSuccess(UserStudyPlanDTO userPlan) {
                // The answer may come after the fragment has left its activity; in that case
                // nothing is shown, posted or closed.
                if (getActivity() == null) {
                    return;
                }
                CustomToast.showToast("本节已完成");
                // The event carries the same clamped star count that was sent to the server.
                ActivityUtil.post(new RatingEvent(stars));
                getActivity().finish();
            }

            @Override
            public boolean bizFail(RPCResult<UserStudyPlanDTO> result, NetResponse<UserStudyPlanDTO> response) {
                // The button is re-enabled only while the fragment is still attached, so the user
                // can try again.
                if (getActivity() != null) {
                    finishButton.setEnabled(true);
                }
                return false;
            }
        });
    }
}
