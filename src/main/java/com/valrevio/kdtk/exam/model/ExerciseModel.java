package com.valrevio.kdtk.exam.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.exam.operate.ExamItemZongheOperate;
import com.valrevio.kdtk.exam.operate.ExamOperate;
import com.valrevio.kdtk.sdk.service.ExamItemService;
import com.valrevio.kdtk.sqlite.dao.ExamDAO;
import com.valrevio.kdtk.sqlite.dao.ExamDAOImpl;
import com.valrevio.kdtk.sqlite.entity.ExcerciseEntity;
import com.valrevio.kdtk.sqlite.entity.PaperEntity;
import com.valrevio.kdtk.sqlite.entity.SelectionEntity;
import com.valrevio.kdtk.user.UserManager;
import com.yt.ytdeep.client.dto.ExamItemDTO;
import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.yt.ytdeep.client.dto.UserExcerciseDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The state of one exercise: the paper (id, type, title), its items in order with what the user
 * answered (one ExamOperate each), the time used and where to start. Screens hand it on through
 * BeanManager: to ExerciseActivity under PARAM_KEY, to the result report under EXAM_PARAM_KEY.
 * <p>
 * Items are loaded one by one when first shown (getExamItemByIndex); the listener set with
 * setOnExamDataLoadListener hears when one arrives. Answers of a paper (paper id above 0) are
 * stored with the running exercise in the local store (ExamDAO), so an exercise left unfinished
 * can be taken up again (getLocalExerciseModel).
 */
public class ExerciseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** BeanManager key of the model an exercise screen shows. */
    public static final String PARAM_KEY = "exercise_model";
    /** BeanManager key of the model a result report shows. */
    public static final String EXAM_PARAM_KEY = "exam_exercise_model";

    /** Exercise type of the user's favourite items. */
    public static final int EXERCISE_TYPE_FAVORITE = 101;

    /**
     * Hears the loading of the items.
     */
    public interface ExamDataLoadListener {
        void onExamDataLoadSuccess(int index, ExamItemDTO data);

        void onExamDataLoadFailure(int index);
    }

    private Long paperId;
    private Integer papgerType;
    private Integer exerciseType;
    private String title;
    private String examItemIds;
    private ExamOperate[] operateArr = new ExamOperate[0];
    private Map<String, String> itemIndexMap;
    private Map<String, List<Long>> materialIdMap;
    /** Item id to material id, for the items that share their material with another. */
    private Map<Long, Long> sameMaterial;
    private int startIndex;
    private long startExamItemId;
    /** Milliseconds. */
    private int usedTime;
    private Date startDate = new Date();
    private String filePath;
    private List<String> videoList;
    private Boolean autoRequestNextExercise = Boolean.FALSE;

    private transient ExamDataLoadListener onExamDataLoadListener;
    /** Ids of the items being loaded. */
    private transient Set<Long> loading;

    /**
     * For reading a saved model back (SerializableTool).
     */
    public ExerciseModel() {
    }

    /**
     * An exercise on a paper from the server.
     */
    public ExerciseModel(ExamPaperDTO paper) {
        this(paper.getId(), paper.getPaperType(), paper.getExcerType(), paper.getTitle(),
                paper.getExamItemIds(), paper.getItemIndexMap(), paper.getMaterialIdMap());
        if (paper.getFilePath() != null) {
            this.filePath = paper.getFilePath();
        }
    }

    /**
     * An exercise on the items of itemIds (ids joined with commas); paper id 0 for items that are
     * no paper (favourites, an item's detail).
     */
    public ExerciseModel(Long paperId, Integer paperType, Integer exerciseType, String title, String itemIds) {
        this(paperId, paperType, exerciseType, title, itemIds, null, null);
    }

    public ExerciseModel(Long paperId, Integer paperType, Integer exerciseType, String title, String itemIds,
                         Map<String, String> itemIndexMap, Map<String, List<Long>> materialIdMap) {
        this.paperId = paperId == null ? 0L : paperId;
        this.papgerType = paperType;
        this.exerciseType = exerciseType;
        this.title = title;
        this.itemIndexMap = itemIndexMap;
        this.materialIdMap = materialIdMap;
        setExamItemIds(itemIds);
    }

    /**
     * The unfinished exercise of the user on the paper, as the local store keeps it; null when
     * there is none.
     */
    public static ExerciseModel getLocalExerciseModel(Long paperId, Long userId) {
        ExamDAO examDAO = (ExamDAO) BeanManager.getBean(ExamDAOImpl.class);
        ExerciseDetail detail = examDAO.getExerciseData(paperId, userId);
        if (detail == null || detail.getPaper() == null || detail.getExcercise() == null) {
            return null;
        }
        PaperEntity paper = detail.getPaper();
        ExcerciseEntity excercise = detail.getExcercise();
        Map<String, String> itemIndexMap = null;
        if (paper.getItemIndexs() != null) {
            itemIndexMap = JSON.parseObject(paper.getItemIndexs(), new TypeReference<Map<String, String>>() {
            });
        }
        ExerciseModel model = new ExerciseModel(paperId, paper.getPaperType(), excercise.getExcerType(),
                excercise.getTitle() != null ? excercise.getTitle() : paper.getTitle(),
                paper.getExamItemIds(), itemIndexMap, null);
        model.filePath = paper.getFilePath();
        if (excercise.getUseTime() != null) {
            model.usedTime = excercise.getUseTime().intValue();
        }
        if (excercise.getStartTime() != null) {
            model.startDate = new Date(excercise.getStartTime());
        }
        if (detail.getSelections() != null) {
            for (SelectionEntity selection : detail.getSelections()) {
                ExamOperate operate = model.findOperate(selection.getItemId());
                if (operate == null || selection.getAnswer() == null) {
                    continue;
                }
                operate.setUserAnswerList(readAnswers(selection.getAnswer()));
                if (selection.getIsRight() != null) {
                    operate.setUserAnswerState(selection.getIsRight().byteValue());
                }
            }
        }
        // The first item not answered yet is where the user goes on.
        for (ExamOperate operate : model.operateArr) {
            if (!operate.isAnswered()) {
                model.startIndex = operate.getOrder();
                break;
            }
        }
        return model;
    }

    private static List<String> readAnswers(String stored) {
        String text = stored.trim();
        if (text.startsWith("[")) {
            try {
                return JSON.parseArray(text, String.class);
            } catch (RuntimeException e) {
                // not a list: taken as one answer below
            }
        }
        List<String> answers = new ArrayList<String>();
        answers.add(stored);
        return answers;
    }

    // ---- items ----

    public String getExamItemIds() {
        return examItemIds;
    }

    /**
     * Makes one operate per id, in the order given.
     */
    public void setExamItemIds(String itemIds) {
        this.examItemIds = itemIds;
        List<ExamOperate> operates = new ArrayList<ExamOperate>();
        if (itemIds != null) {
            for (String each : itemIds.split(",")) {
                String id = each.trim();
                if (id.length() == 0) {
                    continue;
                }
                try {
                    operates.add(new ExamOperate(Long.valueOf(id), operates.size()));
                } catch (NumberFormatException e) {
                    // not an item id
                }
            }
        }
        this.operateArr = operates.toArray(new ExamOperate[operates.size()]);
    }

    public ExamOperate[] getOperateArr() {
        return operateArr;
    }

    /**
     * Puts other operates in place (e.g. only the wrongly answered ones); their orders become their
     * new positions.
     */
    public void setOperateArr(ExamOperate[] operateArr) {
        this.operateArr = operateArr == null ? new ExamOperate[0] : operateArr;
        renumber();
    }

    private void renumber() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < operateArr.length; i++) {
            operateArr[i].setOrder(i);
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(operateArr[i].getExamItemId());
        }
        this.examItemIds = ids.toString();
    }

    /**
     * A model read back from its saved form has plain operates: each one becomes the kind its
     * item needs, and the orders are put right.
     */
    public void recoverOperate() {
        if (operateArr == null) {
            operateArr = new ExamOperate[0];
        }
        for (int i = 0; i < operateArr.length; i++) {
            ExamOperate each = operateArr[i];
            if (each == null) {
                each = new ExamOperate();
            }
            if (ExamItemDTO.EXAMITEM_ANSWERTYPE_SYNTHESIS_ANSWER.equals(each.getAnswerType())
                    && !(each instanceof ExamItemZongheOperate)) {
                each = new ExamItemZongheOperate(each);
            }
            operateArr[i] = each;
        }
        renumber();
    }

    private ExamOperate findOperate(Long examItemId) {
        if (examItemId == null) {
            return null;
        }
        for (ExamOperate each : operateArr) {
            if (examItemId.equals(each.getExamItemId())) {
                return each;
            }
        }
        return null;
    }

    private ExamOperate operateAt(int index) {
        return index >= 0 && index < operateArr.length ? operateArr[index] : null;
    }

    @JSONField(serialize = false)
    public int getExerciseCount() {
        return operateArr.length;
    }

    public long getExamItemIdByIndex(int index) {
        ExamOperate operate = operateAt(index);
        return operate == null || operate.getExamItemId() == null ? 0L : operate.getExamItemId();
    }

    /**
     * The course of the item at index, when it is loaded.
     */
    public Long getExamItemCourseId(int index) {
        ExamOperate operate = operateAt(index);
        return operate == null || operate.getExamItemDTO() == null ? null : operate.getExamItemDTO().getCourseId();
    }

    /**
     * The item at index if it is loaded; otherwise it starts loading (the listener hears when it
     * arrives) and null is answered.
     */
    public ExamItemDTO getExamItemByIndex(int index) {
        ExamOperate operate = operateAt(index);
        if (operate == null) {
            return null;
        }
        if (operate.getExamItemDTO() != null) {
            return operate.getExamItemDTO();
        }
        load(operate);
        return null;
    }

    private void load(final ExamOperate operate) {
        final Long itemId = operate.getExamItemId();
        if (itemId == null) {
            return;
        }
        if (loading == null) {
            loading = new HashSet<Long>();
        }
        if (!loading.add(itemId)) {
            return;
        }
        ExamItemService service = (ExamItemService) BeanManager.getBean(ExamItemService.class);
        service.getExamItemById(itemId, new BaseNetCallBack<ExamItemDTO>(new INetDataHandler<ExamItemDTO>() {
            @Override
            public void bizSuccess(ExamItemDTO item) {
                loading.remove(itemId);
                onItemLoaded(itemId, item);
            }

            @Override
            public boolean bizFail(RPCResult<ExamItemDTO> result, NetResponse<ExamItemDTO> response) {
                loading.remove(itemId);
                ExamOperate now = findOperate(itemId);
                if (now != null && onExamDataLoadListener != null) {
                    onExamDataLoadListener.onExamDataLoadFailure(now.getOrder());
                }
                return false;
            }
        }, ExamItemDTO.class));
    }

    private void onItemLoaded(Long itemId, ExamItemDTO item) {
        // The item may have been removed, or moved, while it loaded.
        ExamOperate operate = findOperate(itemId);
        if (operate == null) {
            return;
        }
        if (item == null) {
            if (onExamDataLoadListener != null) {
                onExamDataLoadListener.onExamDataLoadFailure(operate.getOrder());
            }
            return;
        }
        operate.setExamItemDTO(item);
        if (operate.isAnswered() && operate.getUserAnswerState() == ExamOperate.STATE_NONE) {
            operate.judge();
        }
        if (ExamItemDTO.EXAMITEM_ANSWERTYPE_SYNTHESIS_ANSWER.equals(item.getAnswerType())
                && !(operate instanceof ExamItemZongheOperate)) {
            operate = new ExamItemZongheOperate(operate);
            operateArr[operate.getOrder()] = operate;
        }
        int index = operate.getOrder();
        if (onExamDataLoadListener != null) {
            onExamDataLoadListener.onExamDataLoadSuccess(index, item);
        }
        // The next item is fetched ahead while a screen shows the exercise.
        if (Boolean.TRUE.equals(autoRequestNextExercise)) {
            ExamOperate next = operateAt(index + 1);
            if (next != null && next.getExamItemDTO() == null) {
                load(next);
            }
        }
    }

    /**
     * The operate of the synthesis item at index (made one if it is still a plain operate); null
     * when there is no item there.
     */
    public ExamItemZongheOperate getExamItemZongheOperate(int index) {
        ExamOperate operate = operateAt(index);
        if (operate == null) {
            return null;
        }
        if (!(operate instanceof ExamItemZongheOperate)) {
            operate = new ExamItemZongheOperate(operate);
            operateArr[index] = operate;
        }
        ((ExamItemZongheOperate) operate).setExerciseInfo(paperId, usedTime);
        return (ExamItemZongheOperate) operate;
    }

    /**
     * Takes the item at index out of the exercise (a favourite or mistake removed); answers the
     * item, or null when it was not loaded or there is none.
     */
    public ExamItemDTO delItem(int index) {
        ExamOperate operate = operateAt(index);
        if (operate == null) {
            return null;
        }
        List<ExamOperate> rest = new ArrayList<ExamOperate>();
        for (ExamOperate each : operateArr) {
            if (each != operate) {
                rest.add(each);
            }
        }
        operateArr = rest.toArray(new ExamOperate[rest.size()]);
        renumber();
        if (startIndex >= operateArr.length) {
            startIndex = Math.max(0, operateArr.length - 1);
        }
        return operate.getExamItemDTO();
    }

    // ---- answering ----

    /**
     * The user answered the item of eOperate: content is the chosen option's index (choice and
     * judge items; a multiple-choice option chosen again is taken back), the text of blank
     * number userAnswerIndex, or the text of a synthesis answer. The answer is judged with the
     * item and stored with the running exercise.
     */
    public void examItemOperate(ExamOperate eOperate, Object content, int userAnswerIndex) {
        if (eOperate == null) {
            return;
        }
        String value = content == null ? "" : String.valueOf(content);
        List<String> answers = new ArrayList<String>(eOperate.getUserAnswerList());
        Integer type = eOperate.getAnswerType();
        if (ExamItemDTO.EXAMITEM_ANSWERTYPE_MULTIPLE.equals(type)) {
            if (answers.contains(value)) {
                answers.remove(value);
            } else {
                answers.add(value);
                sortNumbers(answers);
            }
        } else if (ExamItemDTO.EXAMITEM_ANSWERTYPE_BLANKS.equals(type)) {
            int at = Math.max(0, userAnswerIndex);
            while (answers.size() <= at) {
                answers.add("");
            }
            answers.set(at, value);
        } else if (eOperate instanceof ExamItemZongheOperate) {
            ((ExamItemZongheOperate) eOperate).updateText(paperId, usedTime, value);
            answers = eOperate.getUserAnswerList();
        } else {
            answers.clear();
            if (value.length() > 0) {
                answers.add(value);
            }
        }
        eOperate.setUserAnswerList(answers);
        eOperate.judge();
        store(eOperate);
    }

    private static void sortNumbers(List<String> answers) {
        java.util.Collections.sort(answers, new java.util.Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                try {
                    return Integer.valueOf(a).compareTo(Integer.valueOf(b));
                } catch (NumberFormatException e) {
                    return a.compareTo(b);
                }
            }
        });
    }

    /**
     * Keeps the answer with the running exercise in the local store (papers only).
     */
    private void store(ExamOperate operate) {
        if (paperId == null || paperId.longValue() <= 0) {
            return;
        }
        Long userId = UserManager.getInstance().getUserId();
        if (userId == null) {
            return;
        }
        ExamDAO examDAO = (ExamDAO) BeanManager.getBean(ExamDAOImpl.class);
        if (operate.isAnswered()) {
            int score = 0;
            ExamItemDTO item = operate.getExamItemDTO();
            if (operate.isRight() && item != null && item.getScore() != null) {
                score = item.getScore();
            }
            examDAO.doneExamItem(paperId, operate.getExamItemId(), (long) usedTime,
                    JSON.toJSONString(operate.getUserAnswerList()), score, operate.getUserAnswerState(), userId);
        } else {
            examDAO.cancelExamItem(paperId, operate.getExamItemId(), userId);
        }
        examDAO.pauseExam(paperId, (long) usedTime, userId);
    }

    /**
     * Sets the answers of the item (as a handed-in answer card gives them) and their state.
     */
    public void setUserAnswer(Long examItemId, List<String> answers, byte state) {
        ExamOperate operate = findOperate(examItemId);
        if (operate != null) {
            operate.setUserAnswerList(answers);
            operate.setUserAnswerState(state);
        }
    }

    public boolean hasAnswered() {
        for (ExamOperate each : operateArr) {
            if (each.isAnswered()) {
                return true;
            }
        }
        return false;
    }

    /**
     * How many items have no answer yet.
     */
    @JSONField(serialize = false)
    public int getNotAnswered() {
        int count = 0;
        for (ExamOperate each : operateArr) {
            if (!each.isAnswered()) {
                count++;
            }
        }
        return count;
    }

    /**
     * The first synthesis item whose pictures have not all uploaded; -1 when there is none.
     */
    public int zongheUncompleteIndex() {
        for (int i = 0; i < operateArr.length; i++) {
            if (operateArr[i] instanceof ExamItemZongheOperate
                    && ((ExamItemZongheOperate) operateArr[i]).isUncomplete()) {
                return i;
            }
        }
        return -1;
    }

    // ---- time ----

    public int getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    /**
     * One more second spent.
     */
    public void increaseUsedTime() {
        usedTime += 1000;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    // ---- materials ----

    public Map<String, List<Long>> getMaterialIdMap() {
        return materialIdMap;
    }

    public void setMaterialIdMap(Map<String, List<Long>> materialIdMap) {
        this.materialIdMap = materialIdMap;
    }

    /**
     * Works out from the material map which items share their material with another item.
     */
    public void setSameMaterial() {
        Map<Long, Long> same = new HashMap<Long, Long>();
        if (materialIdMap != null) {
            for (Map.Entry<String, List<Long>> entry : materialIdMap.entrySet()) {
                if (entry.getValue() == null || entry.getValue().size() < 2) {
                    continue;
                }
                Long materialId;
                try {
                    materialId = Long.valueOf(entry.getKey());
                } catch (NumberFormatException e) {
                    continue;
                }
                for (Long itemId : entry.getValue()) {
                    same.put(itemId, materialId);
                }
            }
        }
        this.sameMaterial = same;
    }

    /**
     * Item id to material id, for the items that share their material.
     */
    public Map<Long, Long> getSameMaterial() {
        return sameMaterial;
    }

    public void setSameMaterial(Map<Long, Long> sameMaterial) {
        this.sameMaterial = sameMaterial;
    }

    // ---- the paper ----

    public Long getPaperId() {
        return paperId;
    }

    public void setPaperId(Long paperId) {
        this.paperId = paperId;
    }

    public Integer getPapgerType() {
        return papgerType;
    }

    public void setPapgerType(Integer papgerType) {
        this.papgerType = papgerType;
    }

    public Integer getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(Integer exerciseType) {
        this.exerciseType = exerciseType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<String, String> getItemIndexMap() {
        return itemIndexMap;
    }

    public void setItemIndexMap(Map<String, String> itemIndexMap) {
        this.itemIndexMap = itemIndexMap;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public List<String> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<String> videoList) {
        this.videoList = videoList;
    }

    /** 套卷（真题） */
    @JSONField(serialize = false)
    public boolean isZhenti() {
        return ExamPaperDTO.EXAMPAPER_PAPERTYPE_SUIT.equals(papgerType);
    }

    /** 模拟考试 */
    @JSONField(serialize = false)
    public boolean isSimulation() {
        return ExamPaperDTO.EXAMPAPER_PAPERTYPE_SIMULATION.equals(papgerType);
    }

    @JSONField(serialize = false)
    public boolean isCommonExercise() {
        return !isZhenti() && !isSimulation();
    }

    /**
     * Suit and simulation papers are marked in points, other exercises count right items.
     */
    @JSONField(serialize = false)
    public boolean isShowScore() {
        return isZhenti() || isSimulation();
    }

    /**
     * Items gathered outside a paper (favourites, mistakes, notes): they are browsed rather than
     * done, and where the user got to is remembered.
     */
    public boolean needSlidingMenu() {
        return (paperId == null || paperId.longValue() == 0L) && exerciseType != null && exerciseType > 0
                && !UserExcerciseDTO.USEREXCERCISE_EXCERTYPE_SMART.equals(exerciseType);
    }

    /**
     * Browsing gathered items gets a bar to jump among them, when there is more than one.
     */
    @JSONField(serialize = false)
    public boolean isShowSeekBar() {
        return needSlidingMenu() && operateArr.length > 1;
    }

    // ---- where to start ----

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public long getStartExamItemId() {
        return startExamItemId;
    }

    public void setStartExamItemId(long startExamItemId) {
        this.startExamItemId = startExamItemId;
    }

    public Boolean getAutoRequestNextExercise() {
        return autoRequestNextExercise;
    }

    public void setAutoRequestNextExercise(Boolean autoRequestNextExercise) {
        this.autoRequestNextExercise = autoRequestNextExercise;
    }

    public void setOnExamDataLoadListener(ExamDataLoadListener listener) {
        this.onExamDataLoadListener = listener;
    }
}
