/*
 * Maps one row of the paper table to a plain Java object for the SQLite layer. Each @TableColumn
 * field becomes a column, with dbid as the primary key. Callers create an instance with the
 * no-argument constructor and fill it through setters. The ITableEntity overrides give the logical
 * id from the id field under the column name "id", and give no upgrade statements.
 */
package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.util.List;

/**
 * 试卷表
 */
@TableEntity(tableName="paper", version=40)
public class PaperEntity implements ITableEntity
{
    /**
     * Every field starts as null until its setter is called, so unset numeric columns are null,
     * not zero.
     */
    public PaperEntity()
    {
    }

    /**
     * dbid is the primary key and is separate from the logical id field below, which is the value
     * getLogicId returns.
     */
    @TableColumn(isPrimaryKey=true)
    private Long    dbid;
    /** 逻辑ID */
    @TableColumn
    private Long    id;

    /** 0未知试卷；1考前押题试卷;2历年真题;3阶段评测;4模拟考试; */
    @TableColumn
    private Integer paperType;          // 试卷类型

    /** 复合难度 */
    @TableColumn
    private Float   complexRate;

    /** 难度系数 */
    @TableColumn
    private Float   difficulty;

    /** 真题的年份 */
    @TableColumn
    private String  originalYear;

    /** 试卷Title */
    @TableColumn
    private String  title;

    /** 如果是模考有价格，0免费，非0收 */
    @TableColumn
    private Long    price;

    /** 试卷允许考试的开始时间 */
    @TableColumn
    private Long    simulationBegin;

    /**
     * This is the end-of-window counterpart of simulationBegin, stored as a Long like the other
     * time fields.
     */
    @TableColumn
    private Long    simulationEnd;

    /** 创建时间 */
    @TableColumn
    private Long    gmtCreate;

    /** 修改时间 */
    @TableColumn
    private Long    gmtModified;

    /** 题目ids */
    @TableColumn
    private String  examItemIds;

    /** 答题时长 */
    @TableColumn
    private Long    allowedTime;

    /** 状态 */
    @TableColumn
    private Integer status;

    /**
     * Columns tagged with a version number, here 23, record a schema version next to the
     * table-level version 40 declared on the class. Columns without the attribute set no version
     * here.
     */
    @TableColumn(version=23)
    private String  idSign;

    @TableColumn(version=23)
    private String  filePath;

    /**
     * itemIndexs is tagged 40, the same number as the table annotation, and is the highest column
     * version in this class.
     */
    @TableColumn(version=40)
    private String  itemIndexs;

    public String getIdSign()
    {
        return idSign;
    }

    public void setIdSign(String idSign)
    {
        this.idSign = idSign;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public void setFilePath(String filePath)
    {
        this.filePath = filePath;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Integer getPaperType()
    {
        return paperType;
    }

    public void setPaperType(Integer paperType)
    {
        this.paperType = paperType;
    }

    public Float getComplexRate()
    {
        return complexRate;
    }

    public void setComplexRate(Float complexRate)
    {
        this.complexRate = complexRate;
    }

    public Float getDifficulty()
    {
        return difficulty;
    }

    public void setDifficulty(Float difficulty)
    {
        this.difficulty = difficulty;
    }

    public String getOriginalYear()
    {
        return originalYear;
    }

    public void setOriginalYear(String originalYear)
    {
        this.originalYear = originalYear;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public Long getPrice()
    {
        return price;
    }

    public void setPrice(Long price)
    {
        this.price = price;
    }

    public Long getSimulationBegin()
    {
        return simulationBegin;
    }

    public void setSimulationBegin(Long simulationBegin)
    {
        this.simulationBegin = simulationBegin;
    }

    public Long getSimulationEnd()
    {
        return simulationEnd;
    }

    public void setSimulationEnd(Long simulationEnd)
    {
        this.simulationEnd = simulationEnd;
    }

    public Long getGmtCreate()
    {
        return gmtCreate;
    }

    public void setGmtCreate(Long gmtCreate)
    {
        this.gmtCreate = gmtCreate;
    }

    public Long getGmtModified()
    {
        return gmtModified;
    }

    public void setGmtModified(Long gmtModified)
    {
        this.gmtModified = gmtModified;
    }

    /**
     * All item ids are kept in one String column rather than a list, so splitting them into single
     * ids is left to the caller.
     */
    public String getExamItemIds()
    {
        return examItemIds;
    }

    public void setExamItemIds(String examItemIds)
    {
        this.examItemIds = examItemIds;
    }

    public Long getAllowedTime()
    {
        return allowedTime;
    }

    public void setAllowedTime(Long allowedTime)
    {
        this.allowedTime = allowedTime;
    }

    /**
     * Returns the same field that setId writes, so the logical id stays null until setId has been
     * called.
     */
    @Override
    public Long getLogicId()
    {
        return id;
    }

    /**
     * This literal must name the same column that getLogicId reads from, so renaming the id field
     * means changing both together.
     */
    @Override
    public String getLogicIdColmun()
    {
        return "id";
    }

    public Integer getStatus()
    {
        return status;
    }

    public void setStatus(Integer status)
    {
        this.status = status;
    }

    /**
     * Returns null rather than an empty list, so this entity gives no extra upgrade statements for
     * the paper table.
     */
    @Override
    public List<String> upgradeSchemas()
    {
        return null;
    }

    public String getItemIndexs()
    {
        return itemIndexs;
    }

    public void setItemIndexs(String itemIndexs)
    {
        this.itemIndexs = itemIndexs;
    }
}
