/*
 * Lists the current user's unfinished exercises through the hooks of ExamListFragment. loadData
 * reads them from the local store via ExamDAO and wraps each in an ExerciseVo. openExercise
 * resumes one in ExerciseActivity. deleteItems removes stored exercises by paper id, and describe
 * builds each row's progress text.
 */
package com.valrevio.kdtk.exam.fragment;

import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.exam.activity.ExerciseActivity;
import com.valrevio.kdtk.sqlite.dao.ExamDAO;
import com.valrevio.kdtk.sqlite.dao.ExamDAOImpl;
import com.valrevio.kdtk.sqlite.entity.ExcerciseEntity;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.vo.ExerciseVo;
import com.yt.ytdeep.client.dto.LoginDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The exercises the user left unfinished, as the local store keeps them: tapping one goes on
 * with it, deleting one drops what was answered.
 */
public class ExamUnfinishedFragment extends ExamListFragment {

    @Override
    protected int getPosition() {
        return 0;
    }

    @Override
    protected void loadData() {
        UserInfo user = UserManager.getInstance().getUserInfo();
        LoginDTO login = UserManager.getInstance().getLoginDTO();
        // Without a signed-in user id the list is cleared with null and the store is not queried.
        if (user == null || user.getUserId() == null) {
            setItems(null);
            return;
        }
        ExamDAO examDAO = (ExamDAO) BeanManager.getBean(ExamDAOImpl.class);
        // -1: every kind of exercise but simulation exams, of the user's course.
        List<ExcerciseEntity> undone = examDAO.getUndoneExerciseList(user.getUserId(),
                login == null ? null : login.getCid(), -1);
        List<ExerciseVo> vos = new ArrayList<ExerciseVo>();
        // A null result from the DAO still yields an empty list rather than null.
        if (undone != null) {
            for (ExcerciseEntity each : undone) {
                vos.add(new ExerciseVo(each));
            }
        }
        setItems(vos);
    }

    @Override
    protected void openExercise(ExerciseVo vo) {
        // getActivity is null once the fragment is detached, so a late tap does nothing.
        if (getActivity() != null) {
            ExerciseActivity.startExerciseFromUnComplete(getActivity(), vo);
        }
    }

    @Override
    protected void deleteItems(List<ExerciseVo> vos) {
        Long userId = UserManager.getInstance().getUserId();
        ExamDAO examDAO = (ExamDAO) BeanManager.getBean(ExamDAOImpl.class);
        List<ExerciseVo> gone = new ArrayList<ExerciseVo>();
        for (ExerciseVo each : vos) {
            // Only entries the DAO reports as deleted leave the list, so a failed delete keeps its
            // row visible.
            if (examDAO.deleteExcercise(each.getExamPaperId(), userId)) {
                gone.add(each);
            }
        }
        removeItems(gone);
    }

    @Override
    protected String describe(ExerciseVo vo) {
        // For example, 5 of 20 items done gives "已做5/20题", then two spaces and the time formatted
        // for the activity.
        return "已做" + vo.getDoneNum() + "/" + vo.getTotalNum() + "题  " + formatTime(getActivity(), vo.getTime());
    }
}
