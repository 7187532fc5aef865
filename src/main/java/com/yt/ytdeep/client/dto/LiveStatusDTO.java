/*
 * Carries one live stream's current state: id, status, the time of the join request, viewer count
 * and like count. A static helper turns a raw viewer count into the count that is displayed.
 */
package com.yt.ytdeep.client.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 直播中遇到的一些状态
 */
public class LiveStatusDTO implements Serializable{
    private static final long serialVersionUID = -1940848797932875449L;
    private Long liveId; //直播id

    private Integer status; //直播状态

    private Date requestTime; //加入直播间会开始时间

    private Long liveNums;    //加入直播时，直播人数

    private Long upvote;      //该直播当前的点赞数

    public Long getUpvote() {
        return upvote;
    }

    public void setUpvote(Long upvote) {
        this.upvote = upvote;
    }

    /**
     * Returns the stored count unchanged; callers that want the scaled figure pass it to
     * expandLiveNums.
     */
    public Long getLiveNums() {
        return liveNums;
    }

    // 人数在 2~201 之间时按 38*ln(n) 放大显示，其余原样返回
    public static long expandLiveNums(Long nums){
        // Null gives 0, and counts of 1 or less, or above 201, pass through unchanged. Otherwise
        // the cast cuts off the fraction: 2 gives 26, 100 gives 174 and 201 gives 201, so the
        // result meets the unscaled 202 at the upper edge.
        return nums == null? 0 :
                nums.longValue() > 1 && nums.longValue() <= 201 ?
                        (long)(38 * Math.log(nums.longValue())) : nums.longValue();
    }

    public void setLiveNums(Long liveNums) {
        this.liveNums = liveNums;
    }


    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }

    public Long getLiveId() {
        return liveId;
    }

    public void setLiveId(Long liveId) {
        this.liveId = liveId;
    }
}
