package com.valrevio.kdtk.model;

import com.yt.ytdeep.client.dto.LessonDTO;

import java.io.Serializable;

/**
 * What a live's page needs to know of the lesson the live belongs to, handed over in the intent
 * ("lessonParam") instead of the whole lesson: its id, name, cover (thumb), how it is authorized
 * (LessonDTO.LESSON_AUTHTYPE_*) and its kind (LessonDTO.LESSON_TYPE_*). A null lesson gives an
 * empty one.
 */
public class LessonParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long lessonId;
    private String name;
    private String thumb;
    private Integer authType;
    private Integer type;

    public LessonParam() {
    }

    public LessonParam(LessonDTO lessonDTO) {
        if (lessonDTO != null) {
            lessonId = lessonDTO.getId();
            name = lessonDTO.getName();
            thumb = lessonDTO.getThumbnails();
            authType = lessonDTO.getAuthType();
            type = lessonDTO.getType();
        }
    }

    public Long getLessonId() {
        return lessonId;
    }

    public void setLessonId(Long lessonId) {
        this.lessonId = lessonId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The lesson's cover address (LessonDTO.getThumbnails()).
     */
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Integer getAuthType() {
        return authType;
    }

    public void setAuthType(Integer authType) {
        this.authType = authType;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
