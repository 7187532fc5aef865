/*
 * Holds one exam question with its options or answers, and grades a learner's response against
 * them. The integer constants are the codes stored in answerType, itemType and isInFavorite, and
 * answerTypeTextArray is indexed by the answerType code. Grading runs from answerIsRight into
 * rightAnswer, which derives the expected answers from answerList on every call. rightAnswerStrss
 * separately renders the correct choices as letters for display. The other members are plain
 * getters and setters, so answerList and answerType must be filled before grading, or there are no
 * expected answers to match.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;
import com.ralriro.tool.IListToStringGetVal;
import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.constant.ExamStatusConst;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**试题信息*/
public class ExamItemDTO extends BaseDTO implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Codes 0 to 7 for answerType: answerIsRight compares codes 0, 1 and 4 as unordered sets, and
	 * compares every other code position by position.
	 */
	public static final Integer EXAMITEM_ANSWERTYPE_SINGLE = 0;//单选题
	public static final Integer EXAMITEM_ANSWERTYPE_MULTIPLE = 1;//多选题
	public static final Integer EXAMITEM_ANSWERTYPE_BLANKS = 2;//填空题
	public static final Integer EXAMITEM_ANSWERTYPE_JUDGE = 3;//判断题
	public static final Integer EXAMITEM_ANSWERTYPE_SYNTHESIS = 4;//综合题
	public static final Integer EXAMITEM_ANSWERTYPE_PROGRAM = 5;//编程题
	public static final Integer EXAMITEM_ANSWERTYPE_MATERIAL = 6;//材料题
	public static final Integer EXAMITEM_ANSWERTYPE_SYNTHESIS_ANSWER = 7;//综合题

	/**
	 * Codes for itemType.
	 */
	public static final Integer EXAMITEM_TYPE_TRUE = 1;//真题
	public static final Integer EXAMITEM_TYPE_EXERCISE = 2;//练习
	public static final Integer EXAMITEM_TYPE_SIMULATION = 3;//模拟
	public static final Integer EXAMITEM_TYPE_SUIT = 4;//套装
	
	//是否加入收藏
	public static final Integer EXAM_ITEM_IN_FAVORITE = 1;//是
	public static final Integer EXAM_ITEM_OUT_FAVORITE = 0;//否
	
	/**
	 * Indexed by the answerType code, so answerTypeTextArray[answerType] gives that type's label;
	 * codes 4 and 7 share the same label.
	 */
	public static transient String[] answerTypeTextArray = new String[]{"单选题","多选题","填空题","判断题","综合题","编程题","材料题","综合题"};//题目类型名数组
	
	private Long id;
    /**试题签名*/
	private String idSign;
	/**试题描述*/
	private String description;
	/**试题答案列表*/
	private List<ExamAnswerDTO> answerList;
	/**试题答案的类型：<br>0：单选；<br>1：多选；<br>2：填空；<br>3：判断；<br>4：综合题；<br>5：编程题<br>*/
	private Integer answerType;
	/**答案类型描述*/
	private String answerTypeText;
	/**难度系数*/
	private Float difficulty;
	/**是否删除**/
	private Integer isDelete;
	/**试题来源*/
	private String itemSource;
	/**创建者帐号ID*/
	private Long creatUserId;
	/**创建者名*/
	private String creatUserName;
	/** 课程主键*/
	private Long courseId;
    /** 创建时间*/
	private Date gmtCreate;
    /** 更新时间*/
	private Date gmtModified;
	private Float complexRate;// 复杂率
	private String itemReferenceId;// 试题参照主键
	private String itemReferenceName;// 试题参照名称
	private Integer score;// 得分
	private Long channelId;
	private String videoPath;
    private String audioPath;
    private String audioName;
    private String videoName;

	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	/** 状态 **/
	private Integer status;
	/**试题的类型 1.真题  2.练习   3.模拟  4.套装**/
	private Integer itemType;
	/**试题顺序**/
	private Long itemOrder;
	/***答案解析**/
	private String solveGuide;
	/**查阅人数+操作人数**/
	private Long evCounts;
	/**提示**/
	private String tips;
	private Long pid;
	/**正确率**/
	private Float rightRate;
	/**试卷id**/
	private Long paperId;
	private String disturbAns;
	private Integer isInFavorite;
	/**材料题的材料**/
	private String material;
	/**材料id**/
	private Long materialId;
	private Long uvCounts;//浏览人数及操作人数
	private Float defaultScore;
	private String reference;
	public String getAudioName() {
		return audioName;
	}
	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}
	public String getVideoName() {
		return videoName;
	}
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
	public Long getPid() {
		return pid;
	}
	public void setPid(Long pid) {
		this.pid = pid;
	}
	public Float getRightRate() {
		return rightRate;
	}
	public void setRightRate(Float rightRate) {
		this.rightRate = rightRate;
	}

	public Date getGmtModified() {
		return gmtModified;
	}
	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}
	public String getItemReferenceId() {
		return itemReferenceId;
	}
	public void setItemReferenceId(String itemReferenceId) {
		this.itemReferenceId = itemReferenceId;
	}
	public Float getComplexRate() {
		return complexRate;
	}
	public void setComplexRate(Float complexRate) {
		this.complexRate = complexRate;
	}
	public String getItemSource() {
		return itemSource;
	}
	public void setItemSource(String itemSource) {
		this.itemSource = itemSource;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public Integer getAnswerType() {
		return answerType;
	}
	public void setAnswerType(Integer answerType) {
		this.answerType = answerType;
	}
	public Float getDifficulty() {
		return difficulty;
	}
	public void setDifficulty(Float difficulty) {
		this.difficulty = difficulty;
	}
	public Long getCourseId() {
		return courseId;
	}
	public void setCourseId(Long courseId) {
		this.courseId = courseId;
	}
	public Long getCreatUserId() {
		return creatUserId;
	}
	public void setCreatUserId(Long creatUserId) {
		this.creatUserId = creatUserId;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Integer getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(Integer isDelete) {
		this.isDelete = isDelete;
	}
	public Long getUvCounts() {
		return uvCounts;
	}
	public void setUvCounts(Long uvCounts) {
		this.uvCounts = uvCounts;
	}
	public String getCreatUserName() {
		return creatUserName;
	}
	public void setCreatUserName(String creatUserName) {
		this.creatUserName = creatUserName;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getItemReferenceName() {
		return itemReferenceName;
	}
	public void setItemReferenceName(String itemReferenceName) {
		this.itemReferenceName = itemReferenceName;
	}
	public Long getPaperId() {
		return paperId;
	}
	public void setPaperId(Long paperId) {
		this.paperId = paperId;
	}
	public Date getGmtCreate() {
		return gmtCreate;
	}
	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}
	public Long getChannelId() {
		return channelId;
	}
	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}
	public String getVideoPath() {
		return videoPath;
	}
	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}
	public Integer getItemType() {
		return itemType;
	}
	public void setItemType(Integer itemType) {
		this.itemType = itemType;
	}
	public Long getItemOrder() {
		return itemOrder;
	}
	public void setItemOrder(Long itemOrder) {
		this.itemOrder = itemOrder;
	}
	public String getSolveGuide() {
		return solveGuide;
	}
	public void setSolveGuide(String solveGuide) {
		this.solveGuide = solveGuide;
	}
	public Long getEvCounts() {
		return evCounts;
	}
	public void setEvCounts(Long evCounts) {
		this.evCounts = evCounts;
	}
	public String getTips() {
		return tips;
	}
	public void setTips(String tips) {
		this.tips = tips;
	}
	/**
	 * Order matters here: rightAnswer reports each correct option as its position in this list, so
	 * reordering the list changes the expected answers.
	 */
	public List<ExamAnswerDTO> getAnswerList() {
		return answerList;
	}
	public void setAnswerList(List<ExamAnswerDTO> answerList) {
		this.answerList = answerList;
	}
	
	/**
	 * 判题：单选，多选，综合题只要包含全部正确答案即为对，其他题型仅仅支持完全一致时，判断为对
	 */
	public boolean answerIsRight(List<String> userAnswer) {
		// A null or empty response is wrong even when the question has no valid answers, because
		// this returns before the expected list is built.
		if(userAnswer==null || userAnswer.size()==0){
			return false;
		}
		// Recomputed from answerList on each call, so nothing is cached between gradings.
		List<String> rightAnswer = rightAnswer();
		// Counts must match first, so for choice questions the containsAll check below becomes an
		// order-free match: expected ["0","2"] accepts ["2","0"] but rejects ["0","2","3"]. Once
		// the counts match, answerType must be non-null, because intValue is called on it.
		if(rightAnswer.size()!=userAnswer.size()){
			return false;
		}else if(answerType.intValue()==EXAMITEM_ANSWERTYPE_SINGLE.intValue()
				||answerType.intValue()==EXAMITEM_ANSWERTYPE_MULTIPLE.intValue()
				||answerType.intValue()==EXAMITEM_ANSWERTYPE_SYNTHESIS.intValue()){
			return userAnswer.containsAll(rightAnswer);
		}else{
			// Other types, such as fill-in-the-blank, need each entry to equal the expected one at
			// the same position: with expected ["x","y"], the response ["y","x"] fails.
			for(int i = 0;i<rightAnswer.size();i++){
				String right = rightAnswer.get(i);
				String user = userAnswer.get(i);
				if(!right.equals(user)){
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * 获取正确答案列表：
	 * <br>选项类答案返回正确选项的下标，主观答案返回答案描述
	 */
	public List<String> rightAnswer(){
		// Returns a new list on each call; a null or empty answerList yields an empty list, which
		// makes answerIsRight return false for any non-empty response.
		List<String> rightAnswers = new ArrayList<String>();
		if(answerList==null || answerList.size()==0){
			return rightAnswers;
		}
		// getStatus() is called on every entry, so no entry may have a null status. An entry whose
		// status is not STATUS_VALID, or whose type matches neither branch, contributes nothing.
		for(int i = 0;i < answerList.size();i++){
			ExamAnswerDTO answerDTO = answerList.get(i);
			if(answerDTO.getStatus().equals(ExamStatusConst.STATUS_VALID) && 
					(answerDTO.getType().equals(ExamAnswerDTO.EXAMANSWER_TYPE_COMM) || answerDTO.getType().equals(ExamAnswerDTO.EXAMANSWER_TYPE_ERROR))
					&& answerDTO.getTrueOption().equals(ExamAnswerDTO.EXAMANSWER_TRUEOPTION_RIGHT)){
				// The entry is the option's position in answerList, not its order field: with four
				// options where the second and fourth are marked right, the result is ["1","3"].
				rightAnswers.add(i+"");
			}else if(answerDTO.getStatus().equals(ExamStatusConst.STATUS_VALID) && answerDTO.getType().equals(ExamAnswerDTO.EXAMANSWER_TYPE_SUBJECTIVE)){
				// Subjective answers contribute their description text, which answerIsRight then
				// compares by exact string equality for non-choice types.
				rightAnswers.add(answerDTO.getDescription());
			}
		}
		return rightAnswers;
	}
	
	/**
	 * 把正确答案拼字符串输出:仅仅针对单选多选题
	 */
	public String rightAnswerStrss(){
		if(answerList==null || answerList.size()==0){
			return "";
		}
		// Calling equals on the constant tolerates a null answerType, which falls to the
		// empty-string branch, as does every type other than single and multiple choice.
		if(EXAMITEM_ANSWERTYPE_SINGLE.equals(this.answerType)||EXAMITEM_ANSWERTYPE_MULTIPLE.equals(this.answerType)){
			List<ExamAnswerDTO> rightAnswer = new ArrayList<ExamAnswerDTO>();
			// Unlike rightAnswer, this filter checks only trueOption and ignores status and type.
			for(ExamAnswerDTO examAnser:answerList){
				if(ExamAnswerDTO.EXAMANSWER_TRUEOPTION_RIGHT.equals(examAnser.getTrueOption())){
					rightAnswer.add(examAnser);
				}
			}
			// Joins one letter per correct option, with "," as the separator: options with orders
			// 0 and 2 give "A,C".
			return StringUtil.listToString(rightAnswer, ",", new IListToStringGetVal() {
				@Override
				public String getVal(Object obj) {
					String val = "";
					// Any Throwable, including a NullPointerException from a null order, is
					// caught, so that option yields an empty string instead of stopping the join.
					try {
						// 选项顺序转为字母 A、B、C...
						int order = ((ExamAnswerDTO)obj).getOrder().intValue();
						// Adds 65, the character code of 'A', so order 0 becomes "A" and order 1
						// becomes "B".
						val = (char)(order+65)+"";
					} catch (Throwable e) { }
					return val;
				}
			});
		}else{
			return "";
		}
	}

    public String getDisturbAns() {
        return disturbAns;
    }

    public void setDisturbAns(String disturbAns) {
        this.disturbAns = disturbAns;
    }
    public Integer getIsInFavorite() {
        return isInFavorite;
    }
    public void setIsInFavorite(Integer isInFavorite) {
        this.isInFavorite = isInFavorite;
    }

	public String getMaterial() {
		return material;
	}

	public void setMaterial(String material) {
		this.material = material;
	}
	
	public String getAnswerTypeText() {
		return answerTypeText;
	}

	public void setAnswerTypeText(String answerTypeText) {
		this.answerTypeText = answerTypeText;
	}

	public String getIdSign() {
		return idSign;
	}
	public void setIdSign(String idSign) {
		this.idSign = idSign;
	}
	public String getAudioPath() {
		return audioPath;
	}
	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}
	public Long getMaterialId() {
		return materialId;
	}
	public void setMaterialId(Long materialId) {
		this.materialId = materialId;
	}
	public Float getDefaultScore() {
		return defaultScore;
	}
	public void setDefaultScore(Float defaultScore) {
		this.defaultScore = defaultScore;
	}
	public String getReference() {
		return reference;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
}
