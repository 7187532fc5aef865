/*
 * Lists the exam papers of one type as a task page and opens the one the user taps. loadItems asks
 * ExamPaperService for the papers of getPaperType(), keeps them in papers in the same order as the
 * titles it hands to showItems, and onItemClick relies on that order to turn a list position back
 * into a paper. A subclass must supply the paper type along with the task title and intro.
 */
package com.valrevio.pointtask;

import com.alibaba.fastjson.TypeReference;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.ExamPaperService;
import com.valrevio.mediator.route.StudyPlanNavigator;
import com.yt.ytdeep.client.dto.ExamPaperDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Earning points with papers of one kind (getPaperType(), ExamPaperDTO paper types): the papers,
 * a paper opens to be done.
 */
public abstract class PaperTaskFragment extends TaskPageFragment {

    /**
     * Parallel to the list rows: entry i is the paper whose title is row i. It is refilled wholly
     * on each successful load and left as it was on a failed one.
     */
    private final List<ExamPaperDTO> papers = new ArrayList<ExamPaperDTO>();

    protected abstract Integer getPaperType();

    @Override
    protected String getEmptyText() {
        return "暂无试卷";
    }

    @Override
    protected void loadItems() {
        showStatus("加载中…");
        ExamPaperService service = BeanManager.getBean(ExamPaperService.class);
        INetDataHandler<List<ExamPaperDTO>> handler = new INetDataHandler<List<ExamPaperDTO>>() {
            @Override
            public void bizSuccess(List<ExamPaperDTO> list) {
                // Cleared first so a second load replaces the papers instead of adding to them;
                // otherwise positions would stop matching the rows that showItems puts in the
                // list.
                papers.clear();
                List<String> titles = new ArrayList<String>();
                if (list != null) {
                    for (ExamPaperDTO paper : list) {
                        papers.add(paper);
                        titles.add(paper.getTitle());
                    }
                }
                showItems(titles);
            }

            @Override
            public boolean bizFail(RPCResult<List<ExamPaperDTO>> result, NetResponse<List<ExamPaperDTO>> response) {
                // Only the status line changes on failure, so the rows and papers from an earlier
                // load stay in step.
                showFailure(result.getMsg());
                return true;
            }
        };
        // The anonymous TypeReference subclass keeps the full generic type List<ExamPaperDTO> at
        // runtime, which a plain List.class cannot carry; the callback gets that Type along with
        // the handler.
        service.getPaperList(getPaperType(), new BaseNetCallBack<List<ExamPaperDTO>>(handler,
                new TypeReference<List<ExamPaperDTO>>() {
                }.getType()));
    }

    @Override
    protected void onItemClick(int position) {
        // The position indexes papers directly, which holds only because papers and the shown
        // titles were filled together in the same order; the paper goes to openExam as a
        // one-element list.
        StudyPlanNavigator.openExam(getActivity(), null, Collections.singletonList(papers.get(position)));
    }
}
