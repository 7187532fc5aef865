package com.valrevio.kdtk.exam.operate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.exam.model.ZongheAnswer;
import com.valrevio.kdtk.sqlite.dao.ExamDAO;
import com.valrevio.kdtk.sqlite.dao.ExamDAOImpl;
import com.valrevio.kdtk.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The operate of a synthesis item answered with a text and pictures. A picture the user adds is
 * kept under its local path while it uploads; when the upload is done updateSelection puts the
 * uploaded address in its place. Pictures whose upload has not finished (or failed) keep the
 * item incomplete, and the paper can't be handed in until they are done
 * (ExerciseModel.zongheUncompleteIndex).
 */
public class ExamItemZongheOperate extends ExamOperate {

    private static final long serialVersionUID = 1L;

    public static final int UPLOAD_STATE_UPLOADING = 1;
    public static final int UPLOAD_STATE_FAILED = 2;

    /**
     * Local path of each picture not uploaded yet, and its upload state. Not saved: a screen
     * brought back shows what was uploaded.
     */
    private transient Map<String, Integer> uploadStates;
    /** The paper of the exercise and the time used when the answer last changed. */
    private transient Long paperId;
    private transient int usedTime;

    public ExamItemZongheOperate() {
    }

    public ExamItemZongheOperate(Long examItemId, int order) {
        super(examItemId, order);
    }

    public ExamItemZongheOperate(ExamOperate other) {
        copyFrom(other);
    }

    /**
     * The paper of the exercise the operate belongs to; the answer is stored with it.
     */
    public void setExerciseInfo(Long paperId, int usedTime) {
        this.paperId = paperId;
        this.usedTime = usedTime;
    }

    @JSONField(serialize = false)
    public ZongheAnswer getZongheAnswer() {
        return ZongheAnswer.fromAnswerList(getUserAnswerList());
    }

    private Map<String, Integer> states() {
        if (uploadStates == null) {
            uploadStates = new LinkedHashMap<String, Integer>();
        }
        return uploadStates;
    }

    /**
     * Upload state of the pictures not uploaded yet, by local path.
     */
    @JSONField(serialize = false)
    public Map<String, Integer> getUploadStates() {
        return Collections.unmodifiableMap(states());
    }

    /**
     * Whether a picture is still uploading or failed to upload.
     */
    @JSONField(serialize = false)
    public boolean isUncomplete() {
        return !states().isEmpty();
    }

    /**
     * The text of the answer, as typed.
     */
    public void updateText(Long paperId, int usedTime, String text) {
        setExerciseInfo(paperId, usedTime);
        ZongheAnswer answer = getZongheAnswer();
        answer.setText(text);
        setUserAnswerList(answer.toAnswerList());
        save(paperId, usedTime);
    }

    /**
     * A picture (local path) the user added; it uploads from now on.
     */
    public void addImage(Long paperId, int usedTime, String localPath) {
        setExerciseInfo(paperId, usedTime);
        ZongheAnswer answer = getZongheAnswer();
        answer.getImageList().add(localPath);
        setUserAnswerList(answer.toAnswerList());
        states().put(localPath, UPLOAD_STATE_UPLOADING);
        save(paperId, usedTime);
    }

    /**
     * A picture whose upload starts again.
     */
    public void markUploading(String localPath) {
        states().put(localPath, UPLOAD_STATE_UPLOADING);
    }

    /**
     * The pictures at these positions are taken out of the answer.
     */
    public void removeImages(List<Integer> imageIndexes) {
        ZongheAnswer answer = getZongheAnswer();
        List<String> images = answer.getImageList();
        List<String> kept = new ArrayList<String>();
        for (int i = 0; i < images.size(); i++) {
            if (imageIndexes.contains(i)) {
                states().remove(images.get(i));
            } else {
                kept.add(images.get(i));
            }
        }
        answer.setImageList(kept);
        setUserAnswerList(answer.toAnswerList());
        save(this.paperId, this.usedTime);
    }

    /**
     * The upload of the picture at fromPath ended: target is its address, or null when the upload
     * failed. A done upload puts the address in place of the local path and is stored with the
     * exercise.
     */
    public void updateSelection(Long paperId, int usedTime, String fromPath, String target) {
        setExerciseInfo(paperId, usedTime);
        updateSelection(fromPath, target);
    }

    /**
     * As updateSelection with the paper and time last given.
     */
    public void updateSelection(String fromPath, String target) {
        if (target == null || target.length() == 0) {
            if (getZongheAnswer().getImageList().contains(fromPath)) {
                states().put(fromPath, UPLOAD_STATE_FAILED);
            }
            return;
        }
        states().remove(fromPath);
        ZongheAnswer answer = getZongheAnswer();
        List<String> images = answer.getImageList();
        int at = images.indexOf(fromPath);
        if (at >= 0) {
            images.set(at, target);
        } else {
            return;
        }
        setUserAnswerList(answer.toAnswerList());
        save(this.paperId, this.usedTime);
    }

    /**
     * Stores the answer with the running exercise; items outside a paper (paper id 0) are not
     * stored.
     */
    private void save(Long paperId, int usedTime) {
        if (paperId == null || paperId.longValue() <= 0) {
            return;
        }
        Long userId = UserManager.getInstance().getUserId();
        if (userId == null) {
            return;
        }
        ExamDAO examDAO = (ExamDAO) BeanManager.getBean(ExamDAOImpl.class);
        examDAO.updateSelection(paperId, getExamItemId(), (long) usedTime, userId,
                JSON.toJSONString(getUserAnswerList()));
    }
}
