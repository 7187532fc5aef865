package com.valrevio.pointtask.chapter;

import com.valrevio.pointtask.PaperTaskFragment;
import com.yt.ytdeep.client.dto.ExamPaperDTO;

/**
 * Earning points with chapter practice: the practice papers (ExamPaperDTO paper type 2).
 */
public class ChapterPracticeTaskFragment extends PaperTaskFragment {

    @Override
    protected Integer getPaperType() {
        return ExamPaperDTO.EXAMPAPER_PAPERTYPE_EXERCISE;
    }

    @Override
    protected String getTaskTitle() {
        return "章节练习任务";
    }

    @Override
    protected String getTaskIntro() {
        return "完成一套章节练习，即可获得积分。";
    }
}
