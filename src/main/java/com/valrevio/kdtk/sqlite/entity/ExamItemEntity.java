package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

/**
 * 考试试题表
 */
@TableEntity(tableName="exam_item", version=43)
public class ExamItemEntity implements ITableEntity
{
    public String getReference()
    {
        return reference;
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    public Long getMaterialId()
    {
        return materialId;
    }

    public void setMaterialId(Long materialId)
    {
        this.materialId = materialId;
    }

    public String getIdSign()
    {
        return idSign;
    }

    public void setIdSign(String idSign)
    {
        this.idSign = idSign;
    }

    public String getMaterial()
    {
        return material;
    }

    public void setMaterial(String material)
    {
        this.material = material;
    }

    public String getAnswerTypeText()
    {
        return answerTypeText;
    }

    public void setAnswerTypeText(String answerTypeText)
    {
        this.answerTypeText = answerTypeText;
    }

    /**
     * dbid is the row's primary key and a separate column from id, the logic id; getLogicId
     * returns id, never dbid, so the two must not be mixed when looking up an item.
     */
    @TableColumn(isPrimaryKey=true)
    private Long           dbid;  //主键id
    /**
     * This is the field flagged isLogicId. getLogicIdColmun returns its name as the literal "id",
     * so renaming this field means changing that string as well.
     */
    @TableColumn(isLogicId=true)
    private Long           id;  //逻辑ID= itemId
    @TableColumn
    private Long           paperId;  // 试卷Id
    @TableColumn
    private Long           channelId;  // 试题所在频道Id
    @TableColumn
    private Long           courseId;  // 试题所在课程Id
    @TableColumn
    private Integer        itemType;  // 题型(选择题，填空题)
    @TableColumn
    private String         description; // 1.选择题的问答题目文本的描述；2.填空题和解答题在这里显示文字和占位符
    @TableColumn
    private Integer        answerType;  // 5选择题;1主观题;2填空题3单选题;4多选题;
    @TableColumn
    private String         answerTypeText;
    @TableColumn
    private String         itemReferenceId; // 试题参考答案 描述
    @TableColumn
    private String         solveGuide;  // 试题答案解析
    @TableColumn
    private String         material;  // 试题文本(渲染成UIwebview,与description互为升级关系) ---试题资源的部分队形JSONArray
    @TableColumn
    private String         itemReferenceName; // 试题参考答案 名字
    @TableColumn
    private String         itemSource;  // 试题来源

    /**
     * Every column uses a wrapper type (Long, Integer, Float), so any of them can be null when no
     * value was set; callers unboxing difficulty, rightRate, counts or flags must check for null
     * first.
     */
    @TableColumn
    private Float          difficulty; // 试题难度系数
    @TableColumn
    private Long           uvCounts;  // 试题搜索量
    @TableColumn
    private Long           evCounts;  // 素材试做量
    @TableColumn
    private Float          rightRate; // 素材正确率
    @TableColumn
    private Integer        status; // 逻辑状态；
    @TableColumn
    private Integer        isDelete; // 物理删除 1:已删除
    @TableColumn
    private Long           itemOrder; // 小试题排序
    @TableColumn
    private Float          complexRate; // 试题综合分
    @TableColumn
    private Long           gmtCreate; // 创建时间戳
    @TableColumn
    private Long           gmtModified; // 修改时间戳
    @TableColumn
    private String         tips;  // 提示
    @TableColumn
    private Integer        score;  // 打分

    /**
     * idSign, materialId, audioPath and reference each carry a column version (24, 31, 30 and 43).
     * None of them is higher than the table version 43 declared on the class.
     */
    @TableColumn(version=24)
    private String         idSign;
    @TableColumn(version=31)
    private Long           materialId;
    @TableColumn
    private String         disturbAns;  // 干扰选项
    @TableColumn(version=30)
    private String         audioPath; // 音频地址

    @TableColumn
    private String         videoPath; // 视频作为选择题选项时使用

    /**
     * Version 43 here equals the table version on the class and is the highest column version in
     * this entity. A column tagged above 43 would exceed the table's own version unless the class
     * version is raised with it.
     */
    @TableColumn(version = 43)
    private String reference; //试题对应解析地址

    /**
     * An empty no-argument constructor; every column, including dbid and id, starts null until a
     * setter fills it.
     */
    public ExamItemEntity()
    {
    }

    public Long getDbid()
    {
        return dbid;
    }

    public void setDbid(Long dbid)
    {
        this.dbid = dbid;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * @return the paperId
     */
    public Long getPaperId()
    {
        return paperId;
    }

    /**
     * @param paperId the paperId to set
     */
    public void setPaperId(Long paperId)
    {
        this.paperId = paperId;
    }

    /**
     * @return the channelId
     */
    public Long getChannelId()
    {
        return channelId;
    }

    /**
     * @param channelId the channelId to set
     */
    public void setChannelId(Long channelId)
    {
        this.channelId = channelId;
    }

    /**
     * @return the courseId
     */
    public Long getCourseId()
    {
        return courseId;
    }

    /**
     * @param courseId the courseId to set
     */
    public void setCourseId(Long courseId)
    {
        this.courseId = courseId;
    }

    /**
     * @return the itemType
     */
    public Integer getItemType()
    {
        return itemType;
    }

    /**
     * @param itemType the itemType to set
     */
    public void setItemType(Integer itemType)
    {
        this.itemType = itemType;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return the answerType
     */
    public Integer getAnswerType()
    {
        return answerType;
    }

    /**
     * @param answerType the answerType to set
     */
    public void setAnswerType(Integer answerType)
    {
        this.answerType = answerType;
    }

    /**
     * @return the itemReferenceId
     */
    public String getItemReferenceId()
    {
        return itemReferenceId;
    }

    /**
     * @param itemReferenceId the itemReferenceId to set
     */
    public void setItemReferenceId(String itemReferenceId)
    {
        this.itemReferenceId = itemReferenceId;
    }

    /**
     * @return the solveGuide
     */
    public String getSolveGuide()
    {
        return solveGuide;
    }

    /**
     * @param solveGuide the solveGuide to set
     */
    public void setSolveGuide(String solveGuide)
    {
        this.solveGuide = solveGuide;
    }

    /**
     * @return the itemSource
     */
    public String getItemSource()
    {
        return itemSource;
    }

    /**
     * @param itemSource the itemSource to set
     */
    public void setItemSource(String itemSource)
    {
        this.itemSource = itemSource;
    }

    /**
     * @return the difficulty
     */
    public Float getDifficulty()
    {
        return difficulty;
    }

    /**
     * @param difficulty the difficulty to set
     */
    public void setDifficulty(Float difficulty)
    {
        this.difficulty = difficulty;
    }

    /**
     * @return the uvCounts
     */
    public Long getUvCounts()
    {
        return uvCounts;
    }

    /**
     * @param uvCounts the uvCounts to set
     */
    public void setUvCounts(Long uvCounts)
    {
        this.uvCounts = uvCounts;
    }

    /**
     * @return the evCounts
     */
    public Long getEvCounts()
    {
        return evCounts;
    }

    /**
     * @param evCounts the evCounts to set
     */
    public void setEvCounts(Long evCounts)
    {
        this.evCounts = evCounts;
    }

    /**
     * @return the rightRate
     */
    public Float getRightRate()
    {
        return rightRate;
    }

    /**
     * @param rightRate the rightRate to set
     */
    public void setRightRate(Float rightRate)
    {
        this.rightRate = rightRate;
    }

    /**
     * @return the itemReferenceName
     */
    public String getItemReferenceName()
    {
        return itemReferenceName;
    }

    /**
     * @param itemReferenceName the itemReferenceName to set
     */
    public void setItemReferenceName(String itemReferenceName)
    {
        this.itemReferenceName = itemReferenceName;
    }

    /**
     * @return the status
     */
    public Integer getStatus()
    {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(Integer status)
    {
        this.status = status;
    }

    /**
     * @return the isDelete
     */
    public Integer getIsDelete()
    {
        return isDelete;
    }

    /**
     * @param isDelete the isDelete to set
     */
    public void setIsDelete(Integer isDelete)
    {
        this.isDelete = isDelete;
    }

    public Long getItemOrder()
    {
        return itemOrder;
    }

    public void setItemOrder(Long itemOrder)
    {
        this.itemOrder = itemOrder;
    }

    /**
     * @return the complexRate
     */
    public Float getComplexRate()
    {
        return complexRate;
    }

    /**
     * @param complexRate the complexRate to set
     */
    public void setComplexRate(Float complexRate)
    {
        this.complexRate = complexRate;
    }

    /**
     * @return the gmtCreate
     */
    public Long getGmtCreate()
    {
        return gmtCreate;
    }

    /**
     * @param gmtCreate the gmtCreate to set
     */
    public void setGmtCreate(Long gmtCreate)
    {
        this.gmtCreate = gmtCreate;
    }

    /**
     * @return the gmtModified
     */
    public Long getGmtModified()
    {
        return gmtModified;
    }

    /**
     * @param gmtModified the gmtModified to set
     */
    public void setGmtModified(Long gmtModified)
    {
        this.gmtModified = gmtModified;
    }

    /**
     * @return the tips
     */
    public String getTips()
    {
        return tips;
    }

    /**
     * @param tips the tips to set
     */
    public void setTips(String tips)
    {
        this.tips = tips;
    }

    /**
     * @return the score
     */
    public Integer getScore()
    {
        return score;
    }

    /**
     * @param score the score to set
     */
    public void setScore(Integer score)
    {
        this.score = score;
    }

    public String getVideoPath()
    {
        return videoPath;
    }

    public void setVideoPath(String videoPath)
    {
        this.videoPath = videoPath;
    }

    /**
     * Returns the id column, not dbid. It is null until setId is called.
     */
    @Override
    public Long getLogicId()
    {
        return id;
    }

    /**
     * This literal must stay equal to the name of the isLogicId field above. It names the column,
     * not the Java getter.
     */
    @Override
    public String getLogicIdColmun()
    {
        return "id";
    }

    public String getDisturbAns()
    {
        return disturbAns;
    }

    public void setDisturbAns(String disturbAns)
    {
        this.disturbAns = disturbAns;
    }

    public String getAudioPath()
    {
        return audioPath;
    }

    public void setAudioPath(String audioPath)
    {
        this.audioPath = audioPath;
    }

    /**
     * Returns null rather than an empty list, so any caller has to handle null.
     */
    @Override
    public List<String> upgradeSchemas()
    {
        return null;
    }
}
