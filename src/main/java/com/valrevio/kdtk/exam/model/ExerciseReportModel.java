package com.valrevio.kdtk.exam.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.valrevio.kdtk.component.treeview.ChannelTreeElement;
import com.yt.ytdeep.client.dto.ExamChannelDeatil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The report of an exercise: besides the counts, the server's judgement of each item and how well
 * each knowledge area (channel) was mastered, shown as a tree.
 */
public class ExerciseReportModel extends ReportModel {

    private static final long serialVersionUID = 1L;

    private List<Boolean> exerciseResultList = new ArrayList<Boolean>();
    private List<ExamChannelDeatil> channelDetailList;

    /** The rows of the knowledge tree that show (top level and opened ones). */
    private transient List<ChannelTreeElement> elements;
    /** All rows of the knowledge tree. */
    private transient List<ChannelTreeElement> elementsData;

    public List<Boolean> getExerciseResultList() {
        return exerciseResultList;
    }

    public void setExerciseResultList(List<Boolean> exerciseResultList) {
        this.exerciseResultList = exerciseResultList == null ? new ArrayList<Boolean>() : exerciseResultList;
    }

    public List<ExamChannelDeatil> getChannelDetailList() {
        return channelDetailList;
    }

    public void setChannelDetailList(List<ExamChannelDeatil> channelDetailList) {
        this.channelDetailList = channelDetailList;
    }

    /**
     * Builds the knowledge tree from the channel details: a channel whose parent is among them
     * hangs under it; the others are the top level, which shows closed.
     */
    public void initKnowlegeGraspData(List<ExamChannelDeatil> details) {
        elementsData = new ArrayList<ChannelTreeElement>();
        elements = new ArrayList<ChannelTreeElement>();
        if (details == null) {
            return;
        }
        Set<Long> ids = new HashSet<Long>();
        for (ExamChannelDeatil each : details) {
            if (each.getChannelId() != null) {
                ids.add(each.getChannelId());
            }
        }
        Set<Long> parents = new HashSet<Long>();
        for (ExamChannelDeatil each : details) {
            if (each.getParentId() != null && ids.contains(each.getParentId())) {
                parents.add(each.getParentId());
            }
        }
        // Parents come before their children, each child right after its parent's subtree starts.
        for (ExamChannelDeatil each : details) {
            if (each.getParentId() == null || !ids.contains(each.getParentId())) {
                addWithChildren(each, 0, details, parents);
            }
        }
        for (ChannelTreeElement each : elementsData) {
            if (each.getLevel() == 0) {
                elements.add(each);
            }
        }
    }

    private void addWithChildren(ExamChannelDeatil detail, int level, List<ExamChannelDeatil> details, Set<Long> parents) {
        ChannelTreeElement element = new ChannelTreeElement(detail.getChannelId(), detail.getChannelName(), level,
                level == 0 ? null : detail.getParentId(), parents.contains(detail.getChannelId()), false);
        element.setTotalCount(detail.getTotalCount() == null ? 0 : detail.getTotalCount());
        element.setRightCount(detail.getRightCount() == null ? 0 : detail.getRightCount());
        elementsData.add(element);
        if (detail.getChannelId() == null || level > 16) {
            return;
        }
        for (ExamChannelDeatil each : details) {
            if (detail.getChannelId().equals(each.getParentId()) && each != detail) {
                addWithChildren(each, level + 1, details, parents);
            }
        }
    }

    @JSONField(serialize = false)
    public List<ChannelTreeElement> getElements() {
        if (elements == null) {
            initKnowlegeGraspData(channelDetailList);
        }
        return elements;
    }

    @JSONField(serialize = false)
    public List<ChannelTreeElement> getElementsData() {
        if (elementsData == null) {
            initKnowlegeGraspData(channelDetailList);
        }
        return elementsData;
    }
}
