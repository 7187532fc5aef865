/*
 * Shows one exam paper taken from the fragment arguments under "exam_paper": initView reads it
 * into the paper field and fills in the title, item count and description. bindActions wires the
 * start button to ExerciseActivity with that same field.
 */
package com.valrevio.kdtk.exam.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.exam.activity.ExerciseActivity;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.model.ExamPaperItem;

/**
 * One exam paper (argument "exam_paper", an ExamPaperDTO): its title, how many items it has, its
 * description, and the button that starts doing it (ExerciseActivity).
 */
public class ExamPaperFragment extends BaseFragment {

    private ExamPaperDTO paper;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exam_paper;
    }

    @Override
    protected void initView() {
        Bundle args = getArguments();
        // With no arguments, or no "exam_paper" entry, paper stays null and the views keep
        // whatever the layout gives them.
        paper = args == null ? null : (ExamPaperDTO) args.getSerializable("exam_paper");
        TextView titleView = (TextView) rootView.findViewById(R.id.tv_paper_title);
        TextView infoView = (TextView) rootView.findViewById(R.id.tv_paper_info);
        TextView descView = (TextView) rootView.findViewById(R.id.tv_paper_desc);
        if (paper == null) {
            return;
        }
        titleView.setText(paper.getTitle());
        // The count comes from wrapping the paper in ExamPaperItem; a paper with 20 items shows
        // "共20题".
        infoView.setText("共" + new ExamPaperItem(paper).getItemCount() + "题");
        if (TextUtils.isEmpty(paper.getDescription())) {
            // A null or empty description hides the view instead of leaving an empty gap.
            descView.setVisibility(View.GONE);
        } else {
            descView.setText(paper.getDescription());
        }
    }

    @Override
    protected void bindActions() {
        // The listener reads paper when it is clicked, so a fragment without the argument passes
        // null to ExerciseActivity.
        rootView.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A paper without items opens ExerciseActivity's empty page.
                ExerciseActivity.startExercise(getActivity(), paper, null, null);
            }
        });
    }
}
