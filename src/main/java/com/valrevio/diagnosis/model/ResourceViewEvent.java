/*
 * Describes one recorded playback or player-interface event as a row of the ResourceViewEvent
 * table, mapped through ORMLite field annotations. Every static make factory starts from
 * makeEvent, which stamps the start, creation and modification times with the current moment, then
 * stores one eventType code and, in most cases, writes a debug line through Logger. Codes 1 to 11
 * cover player and network happenings and codes 101 to 115 cover interface actions. Apart from the
 * lock-screen factory the factories fill nothing else, so callers set the parent log id,
 * positions, rate, network type and custom details, and may derive duration from the start time.
 */
package com.valrevio.diagnosis.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.valrevio.base.tool.Logger;

import java.util.Date;

@DatabaseTable(tableName = "ResourceViewEvent")
public class ResourceViewEvent {

    /**
     * Log tag passed to Logger.d by the factories.
     */
    private static final String TAG = "ResourceViewEvent";

    /**
     * Player and network event codes kept in eventType; they run from 1 to 11 with no gaps.
     */
    public static final int EVENT_TYPE_READY = 1;
    public static final int EVENT_TYPE_START = 2;
    public static final int EVENT_TYPE_PAUSE = 3;
    public static final int EVENT_TYPE_STOP = 4;
    public static final int EVENT_TYPE_RESUME = 5;
    public static final int EVENT_TYPE_BUFFER = 6;
    public static final int EVENT_TYPE_AVG_SPEED = 7;
    public static final int EVENT_TYPE_ERROR = 8;
    public static final int EVENT_TYPE_COMPLETION = 9;
    public static final int EVENT_TYPE_NETWORK_CHANGED = 10;
    /**
     * 其他自定义事件。
     */
    public static final int EVENT_TYPE_CUSTOM = 11;

    /**
     * Interface action codes run from 101 to 115, apart from the player range, so a stored value
     * alone tells which group an event belongs to.
     */
    public static final int EVENT_TYPE_UI_PAUSE_CLICKED = 101;
    public static final int EVENT_TYPE_UI_PLAY_CLICKED = 102;
    public static final int EVENT_TYPE_UI_NEXT_CLICKED = 103;
    public static final int EVENT_TYPE_UI_REFRESH_CLICKED = 104;
    public static final int EVENT_TYPE_UI_FAV_CLICKED = 105;
    public static final int EVENT_TYPE_UI_SHARE_CLICKED = 106;
    public static final int EVENT_TYPE_UI_DOWNLOAD_CLICKED = 107;
    public static final int EVENT_TYPE_UI_LOCK_SCREEN_CLICKED = 108;
    public static final int EVENT_TYPE_UI_BACK_CLICKED = 109;
    public static final int EVENT_TYPE_UI_EPISODE_SELECTED = 110;
    public static final int EVENT_TYPE_UI_ENTER_FULLSCREEN = 111;
    public static final int EVENT_TYPE_UI_EXIT_FULLSCREEN = 112;
    public static final int EVENT_TYPE_UI_PREVIOUS_CLICKED = 113;
    public static final int EVENT_TYPE_UI_PLAY_MODE_SWITCH = 114;
    public static final int EVENT_TYPE_UI_DRAG = 115;



    /**
     * ORMLite has the database generate this key on insert, so it stays null on a freshly made
     * event until the row is created; volatile makes a write from one thread visible to reads on
     * another.
     */
    @DatabaseField(generatedId = true)
    private volatile Long id;

    /**
     * Id of the log record the event belongs to; no factory here sets it, so it is null until a
     * caller assigns it.
     */
    @DatabaseField
    private Long resourceViewLogId;

    /**
     * Set by makeEvent to the moment the event object was made; calculateDurationFromStartTime
     * measures from here.
     */
    @DatabaseField
    private Date startTime;

    /**
     * 多少时间。毫秒为单位。
     */
    @DatabaseField
    private Long duration;

    /**
     * Playback positions at the start and end of the event; the factories leave both null.
     */
    @DatabaseField
    private Integer startPosition;

    @DatabaseField
    private Integer endPosition;

    /**
     * One of the EVENT_TYPE codes above; boxed, so an event built with the plain constructor holds
     * null here.
     */
    @DatabaseField
    private Integer eventType;

    /**
     * Free text note; among the factories only makeUILockScreenClickEvent fills it.
     */
    @DatabaseField
    private String remark;

    /**
     * Both gmtCreated and gmtModified start equal to startTime in makeEvent; nothing in this class
     * updates gmtModified later.
     */
    @DatabaseField
    private Date gmtCreated;

    @DatabaseField
    private Date gmtModified;

    /**
     * 自定义事件的名称。
     */
    @DatabaseField
    private String eventName;

    /**
     * 自定义事件所操作的资源ID。
     */
    @DatabaseField
    private Long eventResourceId;

    /**
     * 自定义事件的额外内容？
     */
    @DatabaseField
    private String eventExtras;

    /**
     * 事件发生时刻的网络类型。
     */
    @DatabaseField
    private Integer eventNetType;

    /**
     * 事件发生时刻的视频平均速度。
     */
    @DatabaseField
    private Integer eventAvgRate;

    /**
     * 自定义事件所操作的资源的URL。
     */
    @DatabaseField
    private String eventUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getResourceViewLogId() {
        return resourceViewLogId;
    }

    public void setResourceViewLogId(Long resourceViewLogId) {
        this.resourceViewLogId = resourceViewLogId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * Null until set directly or until calculateDurationFromStartTime runs; the unit is
     * milliseconds, matching the span that method stores.
     */
    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    /**
     * 根据事件开始时间，使用当前时间，计算事件的持续间。
     */
    public void calculateDurationFromStartTime() {
        // Stores the elapsed milliseconds between startTime and now: a start at 10,000 ms read at
        // 12,500 ms stores 2,500. With a null startTime the method does nothing and any earlier
        // duration stays.
        Date dateStart = getStartTime();
        if (dateStart != null) {
            Date dateNow = new Date();
            Long timeStart = dateStart.getTime();
            Long timeNow = dateNow.getTime();
            // A startTime later than now yields a negative span, since nothing clamps the result.
            Long timeSpan = timeNow - timeStart;
            setDuration(timeSpan);
        }
    }

    public Integer getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(Integer startPosition) {
        this.startPosition = startPosition;
    }

    public Integer getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(Integer endPosition) {
        this.endPosition = endPosition;
    }

    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(Date gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }


    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Long getEventResourceId() {
        return eventResourceId;
    }

    public void setEventResourceId(Long eventResourceId) {
        this.eventResourceId = eventResourceId;
    }

    public String getEventExtras() {
        return eventExtras;
    }

    public void setEventExtras(String eventExtras) {
        this.eventExtras = eventExtras;
    }

    public Integer getEventNetType() {
        return eventNetType;
    }

    public void setEventNetType(Integer eventNetType) {
        this.eventNetType = eventNetType;
    }

    public Integer getEventAvgRate() {
        return eventAvgRate;
    }

    public void setEventAvgRate(Integer eventAvgRate) {
        this.eventAvgRate = eventAvgRate;
    }


    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    @Override
    public String toString() {
        // Lists every persisted field; null values print as the word null.
        return "ResourceViewEvent{" +
                "id=" + id +
                ", resourceViewLogId=" + resourceViewLogId +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                ", eventType=" + eventType +
                ", remark='" + remark + '\'' +
                ", gmtCreated=" + gmtCreated +
                ", gmtModified=" + gmtModified +
                ", eventName='" + eventName + '\'' +
                ", eventResourceId=" + eventResourceId +
                ", eventExtras='" + eventExtras + '\'' +
                ", eventNetType=" + eventNetType +
                ", eventAvgRate=" + eventAvgRate +
                ", eventUrl='" + eventUrl + '\'' +
                '}';
    }

    /**
     * One Date instance is shared by startTime, gmtCreated and gmtModified, so mutating the object
     * returned by one getter changes all three. eventType stays null until a typed factory sets
     * it.
     */
    public static ResourceViewEvent makeEvent() {
        ResourceViewEvent event = new ResourceViewEvent();
        Date dateNow = new Date();
        event.setStartTime(dateNow);
        event.setGmtCreated(dateNow);
        event.setGmtModified(dateNow);
        return event;
    }

    /**
     * The player factories below follow one pattern: a timestamped event from makeEvent, a fixed
     * eventType, then a debug log line.
     */
    public static ResourceViewEvent makePlayerReadyEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_READY);
        Logger.d(TAG, "Recorded a player ready event");
        return event;
    }

    public static ResourceViewEvent makePlayerStartEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_START);
        Logger.d(TAG, "Recorded a player start event");
        return event;
    }

    public static ResourceViewEvent makePlayerStopEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_STOP);
        Logger.d(TAG, "Recorded a player stop event");
        return event;
    }

    public static ResourceViewEvent makePlayerPauseEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_PAUSE);
        Logger.d(TAG, "Recorded a player pause event");
        return event;
    }

    public static ResourceViewEvent makePlayerResumeEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_RESUME);
        Logger.d(TAG, "Recorded a player resume event");
        return event;
    }

    public static ResourceViewEvent makePlayerBufferEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_BUFFER);
        Logger.d(TAG, "Recorded a player buffer event");
        return event;
    }

    /**
     * Sets code 7 and, unlike its neighbours, writes no log line; eventAvgRate is left null for
     * the caller to fill.
     */
    public static ResourceViewEvent makePlayerAverageRateEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_AVG_SPEED);
        return event;
    }

    public static ResourceViewEvent makePlayerErrorEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_ERROR);
        Logger.d(TAG, "Recorded a player error event");
        return event;
    }

    public static ResourceViewEvent makePlayerCompletionEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_COMPLETION);
        Logger.d(TAG, "Recorded a player completion event");
        return event;
    }    public static ResourceViewEvent makeNetworkChangeEvent() {
        // Stores code 10; eventNetType is left null here.
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_NETWORK_CHANGED);
        Logger.d(TAG, "Recorded a network changed event");
        return event;
    }

    public static ResourceViewEvent makeCustomEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_CUSTOM);
        // The log line prints the whole event via toString at this point, so it shows only the
        // timestamps and type; name, resource id, extras and URL set afterwards by the caller do
        // not appear.
        Logger.d(TAG, "Recorded a custom event: " + event);
        return event;
    }

    /**
     * Interface factories follow the same pattern with codes from 101 upward.
     */
    public static ResourceViewEvent makeUIPauseClickEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_PAUSE_CLICKED);
        Logger.d(TAG, "Recorded a pause click event");
        return event;
    }

    public static ResourceViewEvent makeUIPlayClickEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_PLAY_CLICKED);
        Logger.d(TAG, "Recorded a play click event");
        return event;
    }

    public static ResourceViewEvent makeUINextClickEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_NEXT_CLICKED);
        Logger.d(TAG, "Recorded a next click event");
        return event;
    }

    public static ResourceViewEvent makeUIRefreshClickEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_REFRESH_CLICKED);
        Logger.d(TAG, "Recorded a refresh click event");
        return event;
    }

    public static ResourceViewEvent makeUIFavClickEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_FAV_CLICKED);
        Logger.d(TAG, "Recorded a fav click event");
        return event;
    }

    public static ResourceViewEvent makeUIShareClickEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_SHARE_CLICKED);
        Logger.d(TAG, "Recorded a share click event");
        return event;
    }

    public static ResourceViewEvent makeUIDownloadClickEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_DOWNLOAD_CLICKED);
        Logger.d(TAG, "Recorded a download click event");
        return event;
    }

    public static ResourceViewEvent makeUILockScreenClickEvent(boolean lock) {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_LOCK_SCREEN_CLICKED);
        // String concatenation stores the flag as the text true or false; the remark records the
        // same value, and no log line is written.
        event.setEventExtras("" + lock);
        event.setRemark("Switched fullscreen mode to " + lock);
        return event;
    }

    /**
     * 返回键。
     */
    public static ResourceViewEvent makeUIBackClickEvent() {
        // Code 109 marks the back key.
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_BACK_CLICKED);
        Logger.d(TAG, "Recorded a back pressed event");
        return event;
    }

    /**
     * 选集事件。
     */
    public static ResourceViewEvent makeUIEpisodeSelectedEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_EPISODE_SELECTED);
        Logger.d(TAG, "Recorded a episode selection event");
        return event;
    }

    /**
     * Entering and leaving fullscreen are separate codes, 111 and 112, rather than one flag in
     * eventExtras as the lock-screen event uses.
     */
    public static ResourceViewEvent makeUIEnterFullscreenEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_ENTER_FULLSCREEN);
        Logger.d(TAG, "Recorded a enter fullscreen event");
        return event;
    }

    public static ResourceViewEvent makeUIExitFullscreenEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_EXIT_FULLSCREEN);
        Logger.d(TAG, "Recorded a exit fullscreen event");
        return event;
    }
    /**
     * Builds code 115, the top of the interface range.
     */
    public static ResourceViewEvent makeUIDragEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_DRAG);
        Logger.d(TAG, "Recorded a drag event");
        return event;
    }

    public static ResourceViewEvent makeUIPreviousClickEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_PREVIOUS_CLICKED);
        Logger.d(TAG, "Recorded a previous click event");
        return event;
    }

    public static ResourceViewEvent makeUIModeSwitchEvent() {
        ResourceViewEvent event = makeEvent();
        event.setEventType(EVENT_TYPE_UI_PLAY_MODE_SWITCH);
        Logger.d(TAG, "Recorded a mode switch event");
        return event;
    }

}
