/*
 * Groups the data of a points page: balance, weekly amount and rank, a delta, the rank text and a
 * list of point tasks. It holds these with plain accessors and no logic of its own.
 */
package com.yt.ytdeep.client.dto;

import java.util.List;

public class PointPageDetailDTO {
    private Long balance;
    private Long weekAmount;
    private Long weekRankNo;
    private Long deltaAmount;
    private String rankText;
    /**
     * Null until set; unlike the rank list in PointTaskRankDTO, no list is created by default.
     */
    private List<PointTaskDTO> pointTasks;

    public String getRankText() {
        return rankText;
    }

    public void setRankText(String rankText) {
        this.rankText = rankText;
    }

    public Long getDeltaAmount() {
        return deltaAmount;
    }

    public void setDeltaAmount(Long deltaAmount) {
        this.deltaAmount = deltaAmount;
    }

    public Long getBalance() {
        return balance;
    }

    public void setBalance(Long balance) {
        this.balance = balance;
    }

    public Long getWeekAmount() {
        return weekAmount;
    }

    public void setWeekAmount(Long weekAmount) {
        this.weekAmount = weekAmount;
    }

    public Long getWeekRankNo() {
        return weekRankNo;
    }

    public void setWeekRankNo(Long weekRankNo) {
        this.weekRankNo = weekRankNo;
    }

    public List<PointTaskDTO> getPointTasks() {
        return pointTasks;
    }

    public void setPointTasks(List<PointTaskDTO> pointTasks) {
        this.pointTasks = pointTasks;
    }
}
