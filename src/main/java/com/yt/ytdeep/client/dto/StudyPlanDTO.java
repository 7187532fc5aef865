/*
 * Gathers a study plan's data in one bean: naming and images, price, counts, the rule for opening
 * sections, and the nested chapters, lives, exam papers and users.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.List;

/**
 * A study plan: its chapters, lives and papers, what it costs (price in fen) and how its sections
 * open (breakThroughType).
 */
public class StudyPlanDTO extends BaseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The only breakThroughType code declared; test with
	 * STUDYPLAN_BREAKTHROUGHTYPE_COMPLETELY_OPEN.equals(breakThroughType), which gives false for
	 * null rather than throwing.
	 */
	public static final Integer STUDYPLAN_BREAKTHROUGHTYPE_COMPLETELY_OPEN = 1; // 全部开放,不需闯关

	private Long id;
	private String name;
	/**
	 * Splitting on the comma gives the images; 'a.png,b.png,' yields two entries, as String.split
	 * drops trailing empty strings.
	 */
	private String description; // 图片地址, 以","分隔
	private String cover;
	private String thumbnails;
	private String url;
	/**
	 * Whole fen, so 9900 stands for 99.00 yuan.
	 */
	private Long price;
	/**
	 * sectionNum is stored, not counted from chapters, so it can disagree with the sections
	 * actually listed if only one side is updated.
	 */
	private Integer sectionNum;
	private Integer learnerCount;
	private Integer breakThroughType;
	/**
	 * These four lists start null and are stored by reference; check for null before iterating,
	 * and note that editing a returned list edits this plan.
	 */
	private List<StudyPlanCatalogDTO> chapters;
	private List<LiveDTO> lives;
	private List<ExamPaperDTO> papers;
	private List<UserDTO> users;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(String thumbnails) {
		this.thumbnails = thumbnails;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Long getPrice() {
		return price;
	}

	public void setPrice(Long price) {
		this.price = price;
	}

	public Integer getSectionNum() {
		return sectionNum;
	}

	public void setSectionNum(Integer sectionNum) {
		this.sectionNum = sectionNum;
	}

	public Integer getLearnerCount() {
		return learnerCount;
	}

	public void setLearnerCount(Integer learnerCount) {
		this.learnerCount = learnerCount;
	}

	public Integer getBreakThroughType() {
		return breakThroughType;
	}

	public void setBreakThroughType(Integer breakThroughType) {
		this.breakThroughType = breakThroughType;
	}

	public List<StudyPlanCatalogDTO> getChapters() {
		return chapters;
	}

	public void setChapters(List<StudyPlanCatalogDTO> chapters) {
		this.chapters = chapters;
	}

	public List<LiveDTO> getLives() {
		return lives;
	}

	public void setLives(List<LiveDTO> lives) {
		this.lives = lives;
	}

	public List<ExamPaperDTO> getPapers() {
		return papers;
	}

	public void setPapers(List<ExamPaperDTO> papers) {
		this.papers = papers;
	}

	public List<UserDTO> getUsers() {
		return users;
	}

	public void setUsers(List<UserDTO> users) {
		this.users = users;
	}
}
