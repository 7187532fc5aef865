package com.valrevio.pointtask.exam;

import com.valrevio.pointtask.PaperTaskFragment;
import com.yt.ytdeep.client.dto.ExamPaperDTO;

/**
 * Earning points with the final practice: the mock exam papers (ExamPaperDTO paper type 3).
 */
public class FinalPracticeTaskFragment extends PaperTaskFragment {

    @Override
    protected Integer getPaperType() {
        return ExamPaperDTO.EXAMPAPER_PAPERTYPE_SIMULATION;
    }

    @Override
    protected String getTaskTitle() {
        return "期末练习任务";
    }

    @Override
    protected String getTaskIntro() {
        return "完成一套期末模拟练习，即可获得积分。";
    }
}
