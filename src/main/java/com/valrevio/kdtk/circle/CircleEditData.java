package com.valrevio.kdtk.circle;

import java.io.Serializable;

/**
 * What an editor of the circle hands back: a question of a discussion (dataType
 * DATA_TYPE_QUESTION, disscussId), or a note on a target (DATA_TYPE_NOTE, targetId, targetType,
 * channelId); its text and pictures (addresses joined with ",").
 */
public class CircleEditData implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int DATA_TYPE_NOTE = 40;
    public static final int DATA_TYPE_QUESTION = 50;

    private int dataType;
    private Long disscussId;
    private Long targetId;
    private Integer targetType;
    private Long channelId;
    private String content;
    private String imgs;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public Long getDisscussId() {
        return disscussId;
    }

    public void setDisscussId(Long disscussId) {
        this.disscussId = disscussId;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public Integer getTargetType() {
        return targetType;
    }

    public void setTargetType(Integer targetType) {
        this.targetType = targetType;
    }

    public Long getChannelId() {
        return channelId;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }
}
