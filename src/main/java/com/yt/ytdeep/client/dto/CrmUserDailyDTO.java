/*
 * Holds one row of daily statistics for a user and their upstream agent, covering new users,
 * active users, sales, orders, ordering users and views. Most counters come in pairs of a
 * per-period value and a running total. The row also carries a conversion-rate figure and period
 * markers. Every member is a plain getter or setter, and no value is computed or checked here.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.Date;

public class CrmUserDailyDTO extends BaseDTO implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Record id. Nothing in this class ties it to userId or to the period fields.
     */
    private Long id;
    /**
     * 用户id
     * 
     */
    private Long userId;

    /**
     * 上游代理商ID
     */
    private Long puserId;

    /**
     * 新增用户数
     * 
     */
    private Long addUsers;

    /**
     * 总用量（总新增用户）
     * 
     */
    private Long totalUsers;

    /**
     * 活跃用户数
     * 
     */
    private Long activeUsers;

    /**
     * 新增销售额
     * 
     */
    private Long amount;

    /**
     * 总销售额
     * 
     */
    private Long totalAmount;

    /**
     * 下单数量
     * 
     */
    private Long orderNums;

    /**
     * 总下单数量
     * 
     */
    private Long totalOrderNums;

    /**
     * 下单用户数量
     * 
     */
    private Long orderUsers;

    /**
     * 合计下单用户
     * 
     */
    private Long totalOrderUsers;

    /**
     * 转化率
     * 
     */
    private Long pct;

    /**
     * 新增的浏览量
     * 
     */
    private Long viewNums;

    /**
     * 总浏览量
     * 
     */
    private Long totalViewNums;

    /**
     * 当天的周期值
     * 
     */
    private Long cycle;

    /**
     * 统计周期的utc时间，单位天
     * 
     */
    private Long utcDays;

    /**
     * 创建时间
     * 
     */
    private Date gmtCreate;

    /**
     * 状态
     * 
     */
    private Integer status;

    /**
     * 更新时间
     * 
     */
    private Date gmtModified;

    /**
     * Each total field holds a cumulative value beside its per-period counterpart (totalUsers with
     * addUsers, totalAmount with amount, and so on). No code here keeps a total at or above its
     * daily value.
     */
    public Long getTotalUsers()
    {
        return totalUsers;
    }

    public void setTotalUsers(Long totalUsers)
    {
        this.totalUsers = totalUsers;
    }

    public Long getTotalAmount()
    {
        return totalAmount;
    }

    public void setTotalAmount(Long totalAmount)
    {
        this.totalAmount = totalAmount;
    }

    public Long getTotalOrderNums()
    {
        return totalOrderNums;
    }

    public void setTotalOrderNums(Long totalOrderNums)
    {
        this.totalOrderNums = totalOrderNums;
    }

    public Long getTotalOrderUsers()
    {
        return totalOrderUsers;
    }

    public void setTotalOrderUsers(Long totalOrderUsers)
    {
        this.totalOrderUsers = totalOrderUsers;
    }

    public Long getTotalViewNums()
    {
        return totalViewNums;
    }

    public void setTotalViewNums(Long totalViewNums)
    {
        this.totalViewNums = totalViewNums;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Long getUserId()
    {
        return userId;
    }

    public void setUserId(Long userId)
    {
        this.userId = userId;
    }

    public Long getPuserId()
    {
        return puserId;
    }

    public void setPuserId(Long puserId)
    {
        this.puserId = puserId;
    }

    public Long getAddUsers()
    {
        return addUsers;
    }

    public void setAddUsers(Long addUsers)
    {
        this.addUsers = addUsers;
    }

    public Long getActiveUsers()
    {
        return activeUsers;
    }

    public void setActiveUsers(Long activeUsers)
    {
        this.activeUsers = activeUsers;
    }

    /**
     * Sales are stored as a Long, so amounts are whole numbers; the unit is not fixed by this
     * class.
     */
    public Long getAmount()
    {
        return amount;
    }

    public void setAmount(Long amount)
    {
        this.amount = amount;
    }

    public Long getOrderNums()
    {
        return orderNums;
    }

    public void setOrderNums(Long orderNums)
    {
        this.orderNums = orderNums;
    }

    public Long getOrderUsers()
    {
        return orderUsers;
    }

    public void setOrderUsers(Long orderUsers)
    {
        this.orderUsers = orderUsers;
    }

    /**
     * Although described as a conversion rate, pct is a Long. Any fraction must therefore be
     * scaled to a whole number before it is set, and the scale is decided outside this class.
     */
    public Long getPct()
    {
        return pct;
    }

    public void setPct(Long pct)
    {
        this.pct = pct;
    }

    public Long getViewNums()
    {
        return viewNums;
    }

    public void setViewNums(Long viewNums)
    {
        this.viewNums = viewNums;
    }

    /**
     * cycle and utcDays together place the row in time: utcDays counts days, and cycle holds the
     * period value for that day.
     */
    public Long getCycle()
    {
        return cycle;
    }

    public void setCycle(Long cycle)
    {
        this.cycle = cycle;
    }

    public Long getUtcDays()
    {
        return utcDays;
    }

    public void setUtcDays(Long utcDays)
    {
        this.utcDays = utcDays;
    }

    /**
     * status is an Integer, and no allowed values are defined in this class.
     */
    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    public Date getGmtCreate()
    {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate)
    {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified()
    {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified)
    {
        this.gmtModified = gmtModified;
    }

}
