/*
 * Shows the result report for a finished exercise or exam paper and, when asked to, submits the
 * paper to the server. The paper type of examParam selects the report model: SuitReportModel,
 * SimulationReportModel or ExerciseReportModel. initReport builds that model, fills
 * answerStatusArr and the answer card, then either submits the paper or uses a FinishExerciseDTO
 * taken from BeanManager or the intent. setData finally renders the type-specific sections.
 * examParam, reportModel, answerStatusArr and finishDTO are shared by these steps, and
 * onSaveInstanceState/onCreate carry them across recreation so that showReport can redraw without
 * submitting again.
 */
package com.valrevio.kdtk.exam.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.ralriro.entity.BaseType;
import com.ralriro.tool.DateUtil;
import com.ralriro.tool.StringUtil;
import com.ralriro.tool.series.SerializableTool;
import com.yt.ytdeep.client.dto.ExamChannelDeatil;
import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.yt.ytdeep.client.dto.FinishExerciseDTO;
import com.yt.ytdeep.client.dto.UserExamItemDTO;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.component.treeview.TreeViewAdapter;
import com.valrevio.kdtk.component.treeview.TreeViewItemClickListener;
import com.valrevio.kdtk.event.ExamChangedEvent;
import com.valrevio.kdtk.exam.adapter.AnswerCardAdapter;
import com.valrevio.kdtk.exam.adapter.ChartLabelAdapter;
import com.valrevio.kdtk.exam.model.ExerciseModel;
import com.valrevio.kdtk.exam.model.ExerciseReportModel;
import com.valrevio.kdtk.exam.model.ReportModel;
import com.valrevio.kdtk.exam.model.SimulationReportModel;
import com.valrevio.kdtk.exam.model.SuitReportModel;
import com.valrevio.kdtk.exam.operate.ExamOperate;
import com.valrevio.kdtk.exam.view.BaseReportView;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.sdk.service.ExamPaperService;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.kdtk.sdk.service.callback.BaseTypeCallBack;
import com.valrevio.kdtk.sdk.service.callback.ExamPaperSubmitCallBack;
import com.valrevio.kdtk.sqlite.dao.ExamDAO;
import com.valrevio.kdtk.sqlite.dao.ExamDAOImpl;
import com.valrevio.kdtk.ui.ShareDialog;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.kdtk.util.EventPoster;
import com.valrevio.kdtk.util.FeedbackNavigator;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExamResultReportActivity extends ShareBaseActivity {
  /**
   * Bundle keys for the serialized report model. findReportModelJson probes them in this order and
   * takes the first key that has a value, so the order decides which model wins if several are
   * present.
   */
  public static final String[] reportModelKeys = new String[] {
      "ExerciseReportModel", 
      "ZhentiReportModel", 
      "SimulationReportModel", 
      "SuitReportModel",
  };
	/**
	 * The single view that all report sections render into; it is looked up in findViews and must
	 * be set before initReport runs.
	 */
	private BaseReportView reportView;
	
	/**
	 * Operates that are not counted as correct: its length is the error count, the correct count
	 * is the total minus its length, and errorExamItemResolution replays exactly these items.
	 */
	private ExamOperate[] answerStatusArr;
	
	/**
	 * The exercise being reported: its operates with user answers, paper type, paper id and title.
	 * It comes from the saved bundle or from BeanManager, and every report path needs it.
	 */
	private ExerciseModel examParam;
	/**
	 * Stays null until it is restored in onCreate or built in initReport; its concrete class
	 * follows the paper type of examParam.
	 */
	private ReportModel reportModel;
	/**
	 * Created on the first share click and reused for later clicks.
	 */
	private ShareDialog shareDialog;
	/**
	 * Submit time of the report. It is parsed from the TIME extra or set to now, and it is also
	 * sent as the exam end when the paper is submitted.
	 */
	private Date examTime;
	
	// needCalScore： 1：需要计算分数  0：不需要计算分数
	private int needCalScore = 1;
	
	// 1:提交试卷  0:不提交
	private int canSubmitExam = 0;
	
	/**
	 * Server result of the exercise. It comes from BeanManager under "resultDTO", or it is
	 * assembled from the "finishExerDTO" intent extra, or it arrives through the submission
	 * callback.
	 */
	private FinishExerciseDTO finishDTO;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	  // Restoring happens before setContentView, so reportModel is already non-null when
	  // initReport later chooses between redrawing and building.
	  super.onCreate(savedInstanceState);
	  if (savedInstanceState != null) {
	    String json = savedInstanceState.getString(ExerciseModel.EXAM_PARAM_KEY);
	    if (json != null) {
	      ExerciseModel savaModel = SerializableTool.deserialize(json,
	          ExerciseModel.class);
	      savaModel.recoverOperate();
	      this.examParam = savaModel;
	      // The flags and time are written back into the intent, so restoreFromIntent reads them
	      // the same way it does on a fresh launch.
	      getIntent().putExtra("TIME", savedInstanceState.getString("TIME"));
        getIntent().putExtra("needCalScore", savedInstanceState.getInt("needCalScore"));
        getIntent().putExtra("canSubmitExam", savedInstanceState.getInt("canSubmitExam"));
        // modelJson holds the bundle key in slot 0 and the JSON in slot 1. If no key is present,
        // it ends as the last key with a null value.
        String[] modelJson = findReportModelJson(savedInstanceState);
        if ("SuitReportModel".equals(modelJson[0])) {
          this.reportModel = JSON.parseObject(modelJson[1], SuitReportModel.class);
        } else if ("ExerciseReportModel".equals(modelJson[0])) {
          this.reportModel = SerializableTool.deserialize(modelJson[1], ExerciseReportModel.class);
        } else if ("ZhentiReportModel".equals(modelJson[0])) {
          this.reportModel = SerializableTool.deserialize(modelJson[1], SuitReportModel.class);
        } else if ("SimulationReportModel".equals(modelJson[0])) {
          this.reportModel = SerializableTool.deserialize(modelJson[1], SimulationReportModel.class);
        }
	    }
	  }
		setContentView(R.layout.exam_result_report);
	}
	
	/**
	 * Returns the first key in reportModelKeys that has a string in the bundle, together with that
	 * string. For example, if only "SimulationReportModel" is stored, the loop skips the first two
	 * keys and stops there.
	 */
	private String[] findReportModelJson(Bundle savedInstanceState) {
    String[] result = new String[2];
    for (String name : reportModelKeys) {
      result[1] = savedInstanceState.getString(name);
      result[0] = name;
      if (result[1] != null) {
        break;
      }
    }
    return result;
  }

	@Override
  protected void onSaveInstanceState(Bundle outState) {
    // Stores every value that onCreate reads back: the exam param, both flags, the time and the
    // report model under its type key.
    outState.putString(ExerciseModel.EXAM_PARAM_KEY, SerializableTool.serialize(examParam));
    outState.putInt("needCalScore", needCalScore);
    outState.putInt("canSubmitExam", canSubmitExam);
    
    // Uses the same pattern that restoreFromIntent parses, so the time survives the round trip
    // through the intent.
    String time = DateUtil.dateObj2DateStr(examTime, "yyyy-MM-dd HH:mm:ss");
    outState.putString("TIME", time);
    // SimulationReportModel is checked before SuitReportModel, so if one model class extends the
    // other, the narrower key is the one written.
    if (reportModel instanceof SimulationReportModel) {
      outState.putString("SimulationReportModel", SerializableTool.serialize((SimulationReportModel)reportModel));
    } else if (reportModel instanceof SuitReportModel) {
      outState.putString("SuitReportModel", SerializableTool.serialize((SuitReportModel)reportModel));
    } else if (reportModel instanceof ExerciseReportModel) {
      outState.putString("ExerciseReportModel", SerializableTool.serialize((ExerciseReportModel)reportModel));
    }
    super.onSaveInstanceState(outState);
  }

	@Override
	protected boolean restoreFromIntent() {
	  // Defaults apply when an extra is missing: the score is calculated (1) and the paper is not
	  // submitted (0).
	  needCalScore = getIntent().getIntExtra("needCalScore", 1);
	  canSubmitExam = getIntent().getIntExtra("canSubmitExam", 0);
	  String sDate = getIntent().getStringExtra("TIME");
	  // A blank or missing TIME means a fresh report, so the current moment becomes the submit
	  // time.
	  if (StringUtil.isBlank(sDate)) {
	    this.examTime = new Date();
	  } else {
	    try {
        this.examTime = DateUtil.dateStr2DateObj(sDate, "yyyy-MM-dd HH:mm:ss");
      } catch (ParseException e) {
        e.printStackTrace();
      }
	  }
    // A model restored in onCreate already brought its examParam, so BeanManager is read only for
    // a fresh report. The method returns false only when that fresh read finds no exam param.
    if (reportModel == null) {
      this.finishDTO = (FinishExerciseDTO) BeanManager.getParam("resultDTO");
      examParam = (ExerciseModel) BeanManager.getParam(ExerciseModel.EXAM_PARAM_KEY);
      if (examParam == null) {
        return false;
      }
    }
		return true;
	}
	
	@Override
	protected void findViews() {
		reportView = (BaseReportView) findViewById(R.id.report_view);
	}
	
	/**
	 * Returns the exam item ids as strings in operate order. For example, operates with ids 11 and
	 * 42 give {"11", "42"}.
	 */
	public String[] getExamItems() {
    String[] examItems = new String[examParam.getOperateArr().length];
    int idx = 0;
    for (ExamOperate each : examParam.getOperateArr()) {
      examItems[idx++] = String.valueOf(each.getExamItemId());
	  }
	  return examItems;
	}
	
	/**
	 * Redraws a restored model without submitting again or rebuilding counts; only the answer
	 * status array and the view sections are recomputed.
	 */
	private void showReport() {
	  reportView.setTitle("练习报告");
    boolean isCommonExercise = false;
    if (ExamPaperDTO.EXAMPAPER_PAPERTYPE_SUIT.equals(examParam.getPapgerType())) {
      reportView.showNoneOfSimulation();
    } else if (ExamPaperDTO.EXAMPAPER_PAPERTYPE_SIMULATION.equals(examParam.getPapgerType())) {
      reportView.showSimulation();
    } else {
      reportView.showNoneOfSimulation();
      isCommonExercise = true;
    }
    reportView.setModel(reportModel);
    // With needCalScore 0, the statuses come from the model's stored exercise results matched
    // against the item ids and the user answers. Otherwise they are computed from the operates
    // themselves.
    if(needCalScore == 0){
      ExerciseReportModel eReportModel = (ExerciseReportModel)reportModel;
      answerStatusArr = reportModel.generateAnswerStatusArr(eReportModel.getExerciseResultList(), 
          getExamItems(), buildUserAnswerMap());
    } else {
      // The paper type string is passed as an Integer, so it must parse as a number or
      // Integer.valueOf throws.
      answerStatusArr = reportModel.generateAnswerStatusArr(examParam.getOperateArr(), 
          Integer.valueOf(examParam.getPapgerType()), Integer.valueOf(examParam.getPapgerType()),needCalScore);
    }
    // The card reads the model's own status array, which generateAnswerStatusArr has just filled.
    AnswerCardAdapter adapter = new AnswerCardAdapter(this, this.reportModel.getAnswerStatusArr());
    reportView.setAnswerCardAdapter(adapter);
    reportView.setBaseInfo();
    // setNoneError receives the number of items that are not correct.
    reportView.setNoneError(answerStatusArr.length);
    if (isCommonExercise) {
      reportView.setExerciseBaseInfo();
    }
    if (ExamPaperDTO.EXAMPAPER_PAPERTYPE_SUIT.equals(examParam.getPapgerType())) {
      reportView.setZhentiBaseInfo();
      reportView.showZhentiStatisticInfo(
          new ChartLabelAdapter(this, ChartLabelAdapter.Orientation.VERTICAL), 
          new ChartLabelAdapter(this, ChartLabelAdapter.Orientation.HORIZONTAL));
      
      ExerciseReportModel m =  (ExerciseReportModel)reportModel;
      reportView.showKnowledgeGrasp(true);
    } else if (ExamPaperDTO.EXAMPAPER_PAPERTYPE_SIMULATION.equals(examParam.getPapgerType())) {
      reportView.setZhentiBaseInfo();
    } else {
      ExerciseReportModel eReportModel = (ExerciseReportModel)reportModel;
      if (eReportModel.getChannelDetailList() != null) {
        showKnowledgeGraspData(eReportModel.getChannelDetailList(), false);
      }
    }
    // Statistics are shown as finished because no submission is pending on this path.
    reportView.setStatisticsState(false);
    reportView.adjustScrollView();
	}
	
	@Override
	protected void initReport() {
	  // A restored model is only redrawn; otherwise the model is built from examParam, which needs
	  // reportView and examParam to be set already.
	  if (reportModel != null) {
	    showReport(); 
	  } else {
	    reportView.setTitle("练习报告");
      boolean isCommonExercise = false;
      if (ExamPaperDTO.EXAMPAPER_PAPERTYPE_SUIT.equals(examParam.getPapgerType())) {
        reportView.showNoneOfSimulation();
        // Each branch picks the model class that the later casts in setData and setNetData expect
        // for that paper type.
        reportModel = new SuitReportModel();
      } else if (ExamPaperDTO.EXAMPAPER_PAPERTYPE_SIMULATION.equals(examParam.getPapgerType())) {
        reportView.showSimulation();
        reportModel = new SimulationReportModel();
      } else {
        reportView.showNoneOfSimulation();
        reportModel = new ExerciseReportModel();
        reportModel.setTotalCount(examParam.getOperateArr().length);
        isCommonExercise = true;
      }
      reportView.setModel(reportModel);
      
      // A server result already exists, so the statuses come from its exercise result list. The
      // result lists and channel details are also copied into the model that matches the exercise
      // kind.
      if (finishDTO != null) {
        answerStatusArr = reportModel.generateAnswerStatusArr(finishDTO.getExerciseResultList(), 
            getExamItems(), buildUserAnswerMap());
        if (examParam.isSimulation() || examParam.isZhenti()) {
          SuitReportModel sReportModel = (SuitReportModel) reportModel;
          sReportModel.setResultDTO(finishDTO);
          sReportModel.setExerciseResultList(finishDTO.getExerciseResultList());
          sReportModel.setChannelDetailList(finishDTO.getChannelDetails());
        } else if (examParam.isCommonExercise()) {
          ExerciseReportModel eReportModel = (ExerciseReportModel)reportModel;
          eReportModel.setExerciseResultList(finishDTO.getExerciseResultList());
          eReportModel.setChannelDetailList(finishDTO.getChannelDetails());
        }
      } else {
        // With no server result, the statuses are computed locally from the operates and the
        // needCalScore flag.
        answerStatusArr = reportModel.generateAnswerStatusArr(examParam.getOperateArr(), 
            Integer.valueOf(examParam.getPapgerType()), Integer.valueOf(examParam.getPapgerType()),  needCalScore);
      }
      
      reportModel.setTotalCount(examParam.getOperateArr().length);
      // For example, 20 operates with 3 entries in answerStatusArr give a correct count of 17.
      reportModel.setCorrectCount(reportModel.getTotalCount() - answerStatusArr.length);
      
      // This exercise id is provisional; setData later overwrites it with the id from the result
      // DTO.
      reportModel.setExerciseId((String) BeanManager.getParam("exercise_id"));
      reportModel.setTitle(this.examParam.getTitle());
      reportModel.setSubmitTime(examTime.getTime());
      AnswerCardAdapter adapter;
      // Suit papers pass their item indexes, so the answer card numbers items by their place in
      // the paper.
      if (reportModel instanceof SuitReportModel) {
      	adapter = new AnswerCardAdapter(this, reportModel.getAnswerStatusArr(), ((SuitReportModel)reportModel).getExamItemIndexs());
      } else {
        adapter = new AnswerCardAdapter(this, reportModel.getAnswerStatusArr());
      }
      adapter.setExerciseModel(examParam);
      reportView.setAnswerCardAdapter(adapter);
      reportView.setBaseInfo();
      reportView.setNoneError(answerStatusArr.length);
      
      if (isCommonExercise) {
        reportView.setExerciseBaseInfo();
      }
      
      //交卷接口
      if(canSubmitExam == 1){
        // The submission carries the start and end times, the paper id and the user answers built
        // from the operates.
        Date startDate = examParam.getStartDate();
        UserExamItemDTO dto = new UserExamItemDTO();
        dto.setExamStart(startDate);
        dto.setExamEnd(examTime);
        dto.setExamPaperId(examParam.getPaperId());
        dto.setUserAnswerMap(reportModel.generateUserAnswerMap(examParam.getOperateArr()));
        
        // The value -1 marks a missing "qrid" extra; the CrId is set only when the caller supplied
        // a value.
        Long qrId = getIntent().getLongExtra("qrid", -1);
        if(!Long.valueOf(-1).equals(qrId)){
          dto.setCrId(qrId);
        }
        ExamPaperService paperService = (ExamPaperService) BeanManager.getBean(ExamPaperService.class);
        // setNetData(Object) casts its argument to FinishExerciseDTO, which matches the class
        // given to this callback.
        paperService.submitExamPaper(dto,new ExamPaperSubmitCallBack(this,
            FinishExerciseDTO.class, "提示", "正在交卷..."));
        // Statistics are marked as in progress until the submission result arrives in setNetData.
        reportView.setStatisticsState(true);
      } else {
        reportView.setStatisticsState(false);
        // The intent copy is always deserialized, but it is only used when BeanManager provided no
        // finishDTO.
        FinishExerciseDTO finishExerDTO = SerializableTool.deserialize(getIntent().getStringExtra("finishExerDTO"), FinishExerciseDTO.class);
        if(finishDTO == null){
        	finishDTO = new FinishExerciseDTO();
        	finishDTO.setChannelDetails(finishExerDTO.getChannelDetails());
        	finishDTO.setExerciseResultList(finishExerDTO.getExerciseResultList());
        	finishDTO.setHasGenCondition(finishExerDTO.getHasGenCondition());
        	finishDTO.setExerciseId(finishExerDTO.getExerciseId());
        	finishDTO.setExerciseIdSign(finishExerDTO.getExerciseIdSign());
        	
        	// Score, rank and count fields are copied only for suit and simulation papers, whose
        	// report sections show them.
        	if(ExamPaperDTO.EXAMPAPER_PAPERTYPE_SUIT.equals(examParam.getPapgerType()) ||
        			ExamPaperDTO.EXAMPAPER_PAPERTYPE_SIMULATION.equals(examParam.getPapgerType())){
        		finishDTO.setAvCounts(finishExerDTO.getAvCounts());
        		finishDTO.setRankDesc(finishExerDTO.getRankDesc());
        		finishDTO.setPersonCounts(finishExerDTO.getPersonCounts());
        		finishDTO.setTotalCounts(finishExerDTO.getTotalCounts());
        		finishDTO.setScore(finishExerDTO.getScore());
        		finishDTO.setTotalScore(finishExerDTO.getTotalScore());
        		finishDTO.setHistoryScore(finishExerDTO.getHistoryScore());
        		finishDTO.setExerciseId(finishExerDTO.getExerciseId());
        		finishDTO.setExerciseIdSign(finishExerDTO.getExerciseIdSign());
        	}
        }
      	setData(finishDTO);
      }
	  }
	}
	
  /**
   * Shared by the non-submitting path and the submission callback. It stores the exercise id and
   * sign that the share URL needs, fills the result fields of the type-specific model, and renders
   * the sections for that paper type.
   */
  public void setData(FinishExerciseDTO resultDTO) {
  	// When a follow-up condition exists, isContinue and eId are put into the intent, and later
  	// navigation forwards getIntent() with them.
  	if (Boolean.TRUE.equals(resultDTO.getHasGenCondition())) {
      getIntent().putExtra("isContinue", resultDTO.getHasGenCondition());
      getIntent().putExtra("eId", resultDTO.getExerciseId());
    }
    // getExerciseId() is dereferenced here, so the result DTO must carry an exercise id.
    reportModel.setExerciseId(resultDTO.getExerciseId().toString());
    reportModel.setExerciseIdSign(resultDTO.getExerciseIdSign());
    if (ExamPaperDTO.EXAMPAPER_PAPERTYPE_SUIT.equals(examParam.getPapgerType())) {
      SuitReportModel zReportModel = (SuitReportModel)reportModel;
      zReportModel.setResultDTO(resultDTO);
      zReportModel.setChannelDetailList(resultDTO.getChannelDetails());
      zReportModel.setExerciseResultList(resultDTO.getExerciseResultList());
      reportView.setZhentiBaseInfo();
      reportView.showZhentiStatisticInfo(
          new ChartLabelAdapter(this, ChartLabelAdapter.Orientation.VERTICAL), 
          new ChartLabelAdapter(this, ChartLabelAdapter.Orientation.HORIZONTAL));
      reportView.showKnowledgeGrasp(true);
    } else if (ExamPaperDTO.EXAMPAPER_PAPERTYPE_SIMULATION.equals(examParam.getPapgerType())) {
      SimulationReportModel sReportModel = (SimulationReportModel)reportModel;
      sReportModel.setResultDTO(resultDTO);
      sReportModel.setChannelDetailList(resultDTO.getChannelDetails());
      sReportModel.setExerciseResultList(resultDTO.getExerciseResultList());
      reportView.setZhentiBaseInfo();
    } else {
      ExerciseReportModel eReportModel = (ExerciseReportModel)reportModel;
      eReportModel.setChannelDetailList(resultDTO.getChannelDetails());
      eReportModel.setExerciseResultList(resultDTO.getExerciseResultList());
      if (eReportModel.getChannelDetailList() != null) {
        showKnowledgeGraspData(eReportModel.getChannelDetailList(), false);
      }
    }
    reportView.setStatisticsState(false);
    reportView.adjustScrollView();
  }
	
	@Override
	public void setNetData(Object obj) {
	  // A null result does nothing, so the report keeps its in-progress statistics state.
	  if (obj != null) {
			CustomToast.showToast(this, "交卷成功", 2000);
			FinishExerciseDTO resultDTO = (FinishExerciseDTO)obj;
			
			// 更新做题数据
			UserInfo uInfo = this.getUserInfo();
			// Records the finished exercise locally with the report's submit time and the current
			// user id before the report is redrawn.
			ExamDAO examDAO = (ExamDAO) BeanManager.getBean(ExamDAOImpl.class);
			examDAO.finishExcercise(examParam.getPaperId(),
			    resultDTO.getExerciseId(), reportModel.getSubmitTime(), 0L,
			    uInfo.getUserId());
			// The server's item index map replaces the local one, so later analysis navigation
			// follows the server ordering.
			this.examParam.setItemIndexMap(resultDTO.getItemIndexMap());
			setData(resultDTO);
			// Settings items are cleared and ExamChangedEvent is posted only when
			// getSession().isAnyMouse() is false.
			if (getSession().isAnyMouse() == false) {
			  UserManager.getInstance().clearSettingItems();
        EventPoster.postEvent(new ExamChangedEvent());
      }
		}
	}
	
	/**
	 * 试卷购买状态查询的回调
	 * @param tag
	 * @param obj
	 */
	@Override
	public void setNetData(String tag , Object obj) {
		if (obj != null) {
			BaseType baseType = (BaseType)obj;
			// The result is a comma-separated string; its first field is compared with "true" and
			// its third field, when present, is taken as the video path.
			String[] infos = baseType.getResult().split(",");
			// The cast requires a simulation report, since the sprint parameters are read from its
			// result DTO.
			SimulationReportModel sReportModel = (SimulationReportModel) reportModel;
			BeanManager.addParam("sprint_finish_dto", sReportModel.getResultDTO());
			BeanManager.addParam("sprint_exercise_id", "" + sReportModel.getResultDTO().getExerciseId());
			// The correct count goes through a float and is cast back to int when it is stored.
			float rightNum = sReportModel.getCorrectCount();
			int totalNum = sReportModel.getTotalCount();
			BeanManager.addParam("sprint_right_num", (int)rightNum);
			BeanManager.addParam("sprint_total_num", totalNum);
			if (infos.length > 2) {
				BeanManager.addParam("sprint_video_path", infos[2]);
			}
			BeanManager.addParam("sprint_video_title", examParam.getTitle());
			if ("true".equals(infos[0])) {
			}
			// The transition is applied only when the purchase query returned a result.
			overridePendingTransition(R.anim.in_from_bottom, R.anim.no_change);
		}
	}

	/**
	 * Builds the knowledge tree from the model's elements after initKnowlegeGraspData has filled
	 * them from the channel details, then wires item clicks and refreshes the list.
	 */
	private void showKnowledgeGraspData(List<ExamChannelDeatil> channelDeatilList, boolean showBaseAnalysis) {
      ExerciseReportModel eReportModel = (ExerciseReportModel) reportModel;
	    eReportModel.initKnowlegeGraspData(channelDeatilList);
      TreeViewAdapter treeViewAdapter = new TreeViewAdapter(
	        eReportModel.getElements(),
	        eReportModel.getElementsData(),
	      (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE));

	  reportView.setKnowledgeGraspAdapter(treeViewAdapter);
	  reportView.showKnowledgeGrasp(showBaseAnalysis);
	  
	  bindKnowledgeGraspClick(treeViewAdapter);
    treeViewAdapter.notifyDataSetChanged();
	}

	/**
	 * 事件绑定
	 */
	@Override
	protected void bindListeners() {
		// The clicked card position is mapped to its exam item id, and the analysis opens at that
		// item with the current intent forwarded.
		reportView.getAnswerCardView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			  long startExamItemId = examParam.getExamItemIdByIndex(pos);
				FeedbackNavigator.toExerciseAnalysisFromReport(ExamResultReportActivity.this, 
				    examParam, pos, startExamItemId, getIntent());
			}
		});
		//查询试卷购买状态
		reportView.getDetailReport().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The paper id, as a string, is also passed to the callback as its tag; the answer
				// comes back through setNetData(String, Object).
				UserOrderService userOrderService = (UserOrderService) BeanManager
						.getBean(UserOrderService.class);
				userOrderService.isBuy(examParam.getPaperId(),new BaseTypeCallBack(ExamResultReportActivity.this, BaseType.class,examParam.getPaperId()+""));
			}
		});
		this.findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  // The dialog is built once; its media is created each time a platform is chosen, so
			  // it always reads the current report model.
			  if (shareDialog == null) {
			    shareDialog = new ShareDialog(ExamResultReportActivity.this) {
            @Override
            public ShareMedia getSocialShareMedia(int platform) {
              ShareMedia media = new ShareMedia(ExamResultReportActivity.this, null);
              boolean isZhenti = ExamPaperDTO.EXAMPAPER_PAPERTYPE_SUIT.equals(examParam.getPapgerType());
              boolean isScore = examParam.isShowScore();
              StringBuilder sb = new StringBuilder();
              sb.append("这么难的练习，我");
              // Papers that show scores phrase the correct count as points; other papers phrase it
              // as a number of questions answered correctly.
              if (isScore) {
                sb.append("得了" + reportModel.getCorrectCount() + "分");
              } else {
                sb.append("做对了" + reportModel.getCorrectCount() + "道");
              }
              switch (platform) {
              case 100:
              case 300:
              	sb.append("，你敢来PK么？");
              	break;
              default:
            	  sb.append("，你敢来PK么？");
              }
              media.setContent(sb.toString());
              // The exercise id and sign come from setData, so the link points to the server's
              // copy of this report.
              media.setTargetUrl(getShareHost() + "/report.html?id=" + reportModel.getExerciseId() + "&sign=" + reportModel.getExerciseIdSign());
              return media;
            }
          };
			  }
        shareDialog.setTitle("分享报告");
        shareDialog.show();
			}
		});
	}
	
	/**
	 * Opens the analysis of every item, starting from the first one.
	 */
	public void allExamItemResolution(View view) {
	  FeedbackNavigator.toExerciseAnalysisFromReport(this, 
	      examParam, 0, 0, getIntent());
	}
	
	public void errorExamItemResolution(View view) {
	  // The serialize and deserialize round trip gives an independent copy, so replacing its
	  // operates does not change examParam.
	  String paramDataJson = SerializableTool.serialize(this.examParam);
	  ExerciseModel errorParamData = SerializableTool.deserialize(paramDataJson, ExerciseModel.class);
	  errorParamData.setStartIndex(0);
	  // Only the non-correct operates are kept, so the analysis walks through the wrong items
	  // alone.
	  errorParamData.setOperateArr(this.answerStatusArr);
	  FeedbackNavigator.toExerciseAnalysisFromReport(this, 
        errorParamData, 0, 0, getIntent());
	}
	
	/**
	 * Lets clicks on the knowledge list act on the tree adapter's nodes.
	 */
	private void bindKnowledgeGraspClick(TreeViewAdapter treeViewAdapter) {
	  TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(treeViewAdapter, 0);
	  reportView.getKnowledgeGraspView().setOnItemClickListener(treeViewItemClickListener);
	}
	
	/**
	 * Maps each exam item id to the user's answers. It returns null when there is no exam param or
	 * no operates, and if an id repeats, the last operate wins.
	 */
	private Map<Long, List<String>> buildUserAnswerMap() {
	  if (examParam == null || examParam.getOperateArr() == null) {
      return null;
    }
	  Map<Long, List<String>> userAnswers = new HashMap<Long, List<String>>();
	  for (ExamOperate operate : examParam.getOperateArr()) {
      userAnswers.put(operate.getExamItemId(), operate.getUserAnswer());
    }
	  return userAnswers;
	}
	
}
