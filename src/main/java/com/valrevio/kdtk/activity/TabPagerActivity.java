/*
 * Shows a two-tab pager whose content depends on an integer type taken from the intent or from
 * saved state. Type 0 lists finished exercises, fetched from the server 20 per page, and
 * unfinished exercises, read from a local DAO. Type 1 lists favourited exam items and knowledge
 * points through a channel tree. Type 2 only sets a ranking title. initDatas builds or reuses the
 * TabListModel, registers the broadcast receiver for that type and wires delegates into
 * TabPagerView, which then calls back for data, paging and item clicks. Service requests report
 * through inner handler classes that check isAlive before touching the dialog or views.
 */
package com.valrevio.kdtk.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.DateUtil;
import com.ralriro.tool.series.SerializableTool;
import com.google.gson.reflect.TypeToken;
import com.yt.ytdeep.client.dto.FinishExerciseDTO;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.yt.ytdeep.client.dto.Progress;
import com.yt.ytdeep.client.dto.StudyPointDTO;
import com.yt.ytdeep.client.dto.UserExcerciseDTO;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.adapter.ChannelAdapter;
import com.valrevio.kdtk.cache.ChannelTreeCache;
import com.valrevio.kdtk.component.treeview.ChannelTreeElement;
import com.valrevio.kdtk.component.treeview.TreeViewItemClickListener;
import com.valrevio.kdtk.exam.activity.ExamResultReportActivity;
import com.valrevio.kdtk.exam.activity.ExerciseActivity;
import com.valrevio.kdtk.exam.display.params.ExamDisplayParams;
import com.valrevio.kdtk.exam.model.ExerciseModel;
import com.valrevio.kdtk.exam.operate.ExamOperate;
import com.valrevio.kdtk.model.ChannelModel;
import com.valrevio.kdtk.model.ChannelModule;
import com.valrevio.kdtk.model.TabListModel;
import com.valrevio.kdtk.vo.DataItem;
import com.valrevio.kdtk.vo.ExerciseVo;
import com.valrevio.kdtk.sdk.service.ChannelService;
import com.valrevio.kdtk.sdk.service.ExamItemService;
import com.valrevio.kdtk.sdk.service.UserExcerciseService;
import com.valrevio.kdtk.sqlite.dao.ExamDAO;
import com.valrevio.kdtk.sqlite.dao.ExamDAOImpl;
import com.valrevio.kdtk.sqlite.entity.ExcerciseEntity;
import com.valrevio.kdtk.util.BroadcastActionUtil;
import com.valrevio.kdtk.util.DialogHelper;
import com.valrevio.kdtk.view.TabPagerView;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabPagerActivity extends BaseActivity2 {
	/**
	 * onActivityResult reloads the unfinished list only when this request code comes back with
	 * RESULT_OK.
	 */
	public static final int REQUEST_REFRESH = 1001;

	protected Dialog loadingDialog;
	protected TabListModel tabModel;
	protected TabPagerView tabPagerView;

	/**
	 * Channel ids gathered from CANCLE_FAV_ITEM broadcasts while another screen is in front. The
	 * set is null until the first such broadcast, and onRestart consumes it and resets it to null.
	 */
	private Set<Long> favoriteIds;
	/**
	 * Routes tree leaf clicks by the selected tab: tab 0 loads favourited exam items and tab 1
	 * loads favourited knowledge points.
	 */
	protected TreeViewItemClickListener.TreeViewItemClickDelegate treeItemClickListener = new TreeViewItemClickListener.TreeViewItemClickDelegate() {

		@Override
		public void onLeafItemClick(Long cId, String cName) {
			if (tabPagerView.getCurItem() == 0) {
				// 试题收藏
				loadFavExamItems(cId, cName);
			} else if (tabPagerView.getCurItem() == 1) {
				// 知识点收藏
				loadFavKnowledges(cId, cName);
			}
		}

		@Override
		public void channelTreeStateChange(List<ChannelTreeElement> elements) {
			// Tree expand state is cached only when getLoginInfo().isAnyMouse() is false. The key
			// pairs a result type (3 for tab 0, 4 for tab 1) with the login cid, and onRestart
			// rebuilds the same key.
			if (!getLoginInfo().isAnyMouse()) {
				String sName = "";
				if (tabPagerView.getCurItem() == 0) {
					// 试题收藏
					sName = ChannelModel.genResultType(TabPagerActivity.class, 3);
				} else if (tabPagerView.getCurItem() == 1) {
					// 知识点收藏
					sName = ChannelModel.genResultType(TabPagerActivity.class, 4);
				}
				String cacheKey = ChannelTreeCache.getChannelTreeCacheKey(sName, getLoginInfo().getCid());
				ChannelTreeCache.getInstance().saveChannelTreeStateFromElement(cacheKey, elements);
			}
			
		}
		
	};
	
	/**
	 * Same routing as the tree delegate, but the channel id arrives as a String. Tab 1 parses it
	 * with Long.valueOf, which throws NumberFormatException on non-numeric text.
	 */
	private ChannelAdapter.AdapterDelegate exerciseClickListener = new ChannelAdapter.AdapterDelegate() {
		@Override
		public void onExerciseClick(String channelId, String cName) {
			if (tabPagerView.getCurItem() == 0) {
				// 试题收藏
				loadFavExamItems(channelId, cName);
			} else if (tabPagerView.getCurItem() == 1) {
				// 知识点收藏
				loadFavKnowledges(Long.valueOf(channelId), cName);
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored model lets initParams pass and lets initDatas skip rereading the intent.
		if (savedInstanceState != null) {
			tabModel = (TabListModel) savedInstanceState.getSerializable(TabListModel.MODEL_KEY);
		}
		setContentView(R.layout.common_tabpager_view);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (tabModel != null) {
			outState.putSerializable(TabListModel.MODEL_KEY, tabModel);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected boolean initParams() {
		// Succeeds if a model was restored or the intent's type passes TabListModel.isLegal. A
		// missing extra gives -1 to that check.
		return tabModel != null || TabListModel.isLegal(getIntent().getIntExtra("type", -1));

	}

	@Override
	protected void initViews() {
		tabPagerView = (TabPagerView) findViewById(R.id.root_view);
		// One dialog is shared by every request path; each handler dismisses it on success and on
		// failure.
		loadingDialog = DialogHelper.getInstance().getDataLoading(tabPagerView.getContext(), "加载中", true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors the registration in initDatas: type 0 registered the home receiver, type 1 the
		// favourite receiver, and type 2 registered none.
		if (tabModel != null && tabModel.getType() == 0) {
			unregisterReceiver(homeUpdateReceiver);
		} else if (tabModel != null && 1 == tabModel.getType()) {
			unregisterReceiver(favChangeReceiver);
		}
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void initDatas() {
		if (tabModel == null) {
			tabModel = new TabListModel(getIntent().getIntExtra("type", -1));
		}
		if (tabModel.getType() == 0) {
			registerReceiver(homeUpdateReceiver, new IntentFilter(BroadcastActionUtil.getHomeUpdateAction()));
		} else if (tabModel.getType() == 1) {
			// The filter also requires the package name as a category, so a broadcast with only
			// the action does not match.
			IntentFilter intentFilter = new IntentFilter("CANCLE_FAV_ITEM");
			intentFilter.addCategory(getPackageName());
			registerReceiver(favChangeReceiver, intentFilter);
		}else if (2 ==tabModel.getType()) { //排行榜
			tabModel.setTitle(getLoginInfo().getCourseName()+"排行榜");
		}
		// The model is set before init() and the delegates are attached before tab 0 is selected.
		tabPagerView.setModel(tabModel);
		tabPagerView.init();
		tabPagerView.setDelegate(createPagerListener());
		tabPagerView.setChannelViewAdapterDelegate(exerciseClickListener);
		tabPagerView.setTreeViewItemClickDelegate(treeItemClickListener);
		tabPagerView.setCurItem(0);
	}

	/** 创建分页视图的回调，子类可覆盖 */
	protected TabPagerView.TabPagerDelegate createPagerListener() {
		return new TabPagerView.TabPagerDelegate() {

			@Override
			public void onLoadMore() {
				// Advances tab 0's page counter, and UserExerciseListHandler appends the returned
				// page.
				int curPage = tabModel.nextPage(0);
				loadUserExercises(curPage);
			}

			@Override
			public void onItemClick(DataItem vo) {
				// Only type 0 reacts to item clicks: tab 0 opens the result report of a finished
				// exercise, and tab 1 resumes an unfinished one.
				if (tabModel.getType() == 0) {
					if (tabPagerView.getViewPager().getCurrentItem() == 0) {
						requestPaperAnswer((ExerciseVo) vo);
					} else if (tabPagerView.getViewPager().getCurrentItem() == 1) {
						openUnfinishedExercise((ExerciseVo) vo);
					}
				}
			}

			@Override
			public void reqObtainData() {
				int tabIndex;
				if (tabModel.getType() == 0) {
					tabIndex = tabPagerView.getViewPager().getCurrentItem();
					if (tabIndex == 0) {
						refreshUserExercises();
					} else if (tabIndex == 1) {
						loadUnDoneExercises();
					}
				} else if (1 == tabModel.getType()) {
					tabIndex = tabPagerView.getViewPager().getCurrentItem();
					if (tabIndex == 0) {
						loadUserProgress("4", tabIndex);
					} else if (tabIndex == 1) {
						loadUserProgress("3", tabIndex);
					}
				}
			}

		};
	}


	@Override
	protected void bindActions() {
		System.out.println("");
	}

	/**
	 * A home update resets paging, then reloads both tabs. Page 1 is handled as a fresh load that
	 * replaces tab 0's list.
	 */
	private BroadcastReceiver homeUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (BroadcastActionUtil.getHomeUpdateAction().equals(intent.getAction())) {
				tabPagerView.resetPage();
				loadUnDoneExercises();
				loadUserExercises(1);
			}
		}
	};

	private BroadcastReceiver favChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("CANCLE_FAV_ITEM".equals(intent.getAction())) {
				// -1 is the value returned when the extra is missing, so such broadcasts are
				// ignored.
				Long cId = intent.getLongExtra("channelId", -1);
				if (cId != -1) {
					int favState = intent.getIntExtra("favState", 1);
					if (null == favoriteIds) {
						favoriteIds = new HashSet<Long>();
					}
					// 记录需要在返回时从列表中删除的知识点
					if (2 == favState) {
						favoriteIds.add(cId);
					} else {
						favoriteIds.remove(cId);
					}
				}
			}
		}
	};
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Applies the deletions gathered while away. Each id is removed from the channel module,
		// then the tree state is saved under the key for the current tab (3 or 4) and the view is
		// redrawn. The set is then cleared and nulled so the next restart does nothing until new
		// broadcasts arrive.
		if (1 == tabModel.getType() && null != favoriteIds && favoriteIds.size() > 0) {
			ChannelModule channelModule = tabPagerView.getChannelModule();
			for (Long each : favoriteIds) {
				channelModule.delItems(each);
			}
			int tabType = tabPagerView.getCurItem() == 0 ? 3 : 4;
			String cacheKey = ChannelTreeCache.getChannelTreeCacheKey(
					ChannelModel.genResultType(TabPagerActivity.class, tabType), getLoginInfo().getCid());
			ChannelTreeCache.getInstance().saveChannelTreeStateFromElement(cacheKey,
					channelModule.getChannelModel().getElements());
			channelModule.refreshChannelView1();
			favoriteIds.clear();
			favoriteIds = null;
		}
		
	}

	/** 根据知识点Id，获取收藏的知识点列表 */
	private void loadFavKnowledges(Long cId, String cName) {
		// The anonymous TypeToken subclass keeps the generic list type so Gson can build
		// List<StudyPointDTO> from the response.
		Type listType = new TypeToken<List<StudyPointDTO>>() {
		}.getType();

		showLoading();
		ChannelService service = (ChannelService) BeanManager.getBean(ChannelService.class);
		service.favknowledges(cId, new BaseNetCallBack<List<StudyPointDTO>>(new FavKnowledgeHandler(cId, cName),
				listType));
	}

	class FavKnowledgeHandler implements INetDataHandler<List<StudyPointDTO>> {
		Long cId;
		String cName;

		public FavKnowledgeHandler(Long cId, String cName) {
			this.cId = cId;
			this.cName = cName;
		}

		@Override
		public void bizSuccess(List<StudyPointDTO> t) {
			// The study point screen opens only if the activity is still alive and hideLoading()
			// returns true.
			if (isAlive && hideLoading()) {
				startStudyPoints(t, cId, cName);
			}
		}

		@Override
		public boolean bizFail(RPCResult<List<StudyPointDTO>> result, NetResponse<List<StudyPointDTO>> response) {
			if (isAlive) {
				hideLoading();
			}
			return false;
		}
	}

	// 获取知识点下收藏的试题IDs
	private void loadFavExamItems(Object cId, String cName) {
		ExamItemService service = (ExamItemService) BeanManager.getBean(ExamItemService.class);
		showLoading();
		service.favexamitemids("" + cId, new BaseNetCallBack<BaseType>(
				new FavExamItemHandler(cName, Long.valueOf("" + cId)), BaseType.class));
	}

	class FavExamItemHandler implements INetDataHandler<BaseType> {
		private String cName;
		private Long channelId;

		public FavExamItemHandler(String cName, Long channelId) {
			this.cName = cName;
			this.channelId = channelId;
		}

		@Override
		public void bizSuccess(BaseType t) {
			if (isAlive && hideLoading()) {
				// The result string holds the favourited item ids, which startFavExercise passes
				// on to the exercise model.
				startFavExercise(t.getResult(), cName, channelId);
			}
		}

		@Override
		public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
			if (isAlive) {
				hideLoading();
			}
			return false;
		}
	}

	/** 获取用户进度信息 */
	private void loadUserProgress(String type, int tabIndex) {
		// Shows the shared dialog directly rather than through showLoading.
		loadingDialog.show();
		ChannelService excerciseService = (ChannelService) BeanManager.getBean(ChannelService.class);
		Type listType = new TypeToken<Map<String, Progress>>() {
		}.getType();
		excerciseService
				.userprogress(type, new BaseNetCallBack<Map<String, Progress>>(new ProgressHandler(tabIndex), listType));
	}

	class ProgressHandler implements INetDataHandler<Map<String, Progress>> {
		int tabIndex;

		public ProgressHandler(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		@Override
		public void bizSuccess(Map<String, Progress> t) {
			if (isAlive) {
				loadingDialog.dismiss();
				// Stores the progress map under the requesting tab before the view is redrawn.
				tabModel.setTabDataMap(tabIndex, t);
				tabPagerView.refreshView();
			}
		}

		@Override
		public boolean bizFail(RPCResult<Map<String, Progress>> result, NetResponse<Map<String, Progress>> response) {
			if (isAlive) {
				loadingDialog.dismiss();
				if (!result.isSystemLevelError()) {

				}
			}
			return false;
		}

	}

	/** 请求试卷以及用户答案 */
	private void requestPaperAnswer(ExerciseVo vo) {
		loadingDialog.show();
		UserExcerciseService excerciseService = (UserExcerciseService) BeanManager.getBean(UserExcerciseService.class);
		excerciseService.getpaperanduseranswer(vo.getId(), new BaseNetCallBack<FinishExerciseDTO>(
				new ExerciseResultHandler(vo), FinishExerciseDTO.class));
	}

	/** 获取考试结果*/
	class ExerciseResultHandler implements INetDataHandler<FinishExerciseDTO> {
		ExerciseVo vo;

		public ExerciseResultHandler(ExerciseVo vo) {
			this.vo = vo;
		}

		@Override
		public void bizSuccess(FinishExerciseDTO t) {
			if (isAlive) {
				loadingDialog.dismiss();
				startExamResultReport(t, vo);
			}
		}

		@Override
		public boolean bizFail(RPCResult<FinishExerciseDTO> result, NetResponse<FinishExerciseDTO> response) {
			if (isAlive) {
				loadingDialog.dismiss();
			}
			return false;
		}
	}

	/**
	 * Only this path shows the dialog before loading page 1; load-more calls loadUserExercises
	 * directly without it.
	 */
	private void refreshUserExercises() {
		loadingDialog.show();
		loadUserExercises(1);
	}

	/** 获取已完成的考试列表 */
	private void loadUserExercises(int pageNo) {
		UserExcerciseService excerciseService = (UserExcerciseService) BeanManager.getBean(UserExcerciseService.class);
		Type listType = new TypeToken<List<UserExcerciseDTO>>() {
		}.getType();
		// Page size is 20. pageNo is the page number, and page 1 is treated as a fresh load.
		excerciseService.getList(new BaseNetCallBack<List<UserExcerciseDTO>>(new UserExerciseListHandler(pageNo),
				listType), 20, pageNo);

	}

	class UserExerciseListHandler implements INetDataHandler<List<UserExcerciseDTO>> {
		int reqPage;

		public UserExerciseListHandler(int reqPage) {
			this.reqPage = reqPage;
		}

		/**
		 * Leaves reqPage at 0, so results from this handler never take the page-1 branch.
		 */
		public UserExerciseListHandler() {
		}

		@Override
		public void bizSuccess(List<UserExcerciseDTO> t) {
			if (isAlive) {
				// Page 1 replaces the list and scrolls to the top. A later page with a full 20 items
				// is appended and refreshes with true; a shorter non-empty page is appended and
				// refreshes with false, and a null or empty page adds nothing.
				if (reqPage == 1) {
					// The dialog is dismissed only here because only the page-1 path shows it.
					loadingDialog.dismiss();
					tabModel.setTabDataListFirstPage(0, t);
					tabPagerView.refreshViewByPage(true);
					tabPagerView.selectTop();
				} else if (null != t && t.size() >= 20) {
					tabModel.setTabDataList(0, t);
					tabPagerView.refreshViewByPage(true);
				} else {
					if (null != t && !t.isEmpty()) {
						tabModel.setTabDataList(0, t);
					}
					tabPagerView.refreshViewByPage(false);
				}
			}
		}

		@Override
		public boolean bizFail(RPCResult<List<UserExcerciseDTO>> result, NetResponse<List<UserExcerciseDTO>> response) {
			if (isAlive) {
				loadingDialog.dismiss();
			}
			return false;
		}
	}

	/**
	 * Reads synchronously from the local database on the calling thread, so the dialog is shown
	 * and dismissed within this one call. It uses the user id from getUserInfo and the cid from
	 * the model's LoginDTO.
	 */
	private void loadUnDoneExercises() {
		loadingDialog.show();
		UserInfo uInfo = getUserInfo();
		LoginDTO loginDTO = tabModel.getLoginDTO();
		ExamDAO examDAO = (ExamDAO) BeanManager.getBean(ExamDAOImpl.class);
		List<ExcerciseEntity> unDoneList = examDAO.getUndoneExerciseList(uInfo.getUserId(), loginDTO.getCid(), -1);
		loadingDialog.dismiss();
		tabModel.setTabDataList(1, unDoneList);
		tabPagerView.refreshView();
	}

	/** 返回后，更新未完成考试的数据 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			if (REQUEST_REFRESH == requestCode) {
				loadUnDoneExercises();
			}
		}
	}

	private void openUnfinishedExercise(ExerciseVo vo) {
		ExerciseActivity.startExerciseFromUnComplete(this, vo);
	}

	/**
	 * Opens favourited items read-only: the model has paper id 0 and type 101 and carries the item
	 * id string. The display params forbid answering and submitting, show resolutions and hide
	 * user answers. Both objects go through BeanManager params before the activity starts.
	 */
	private void startFavExercise(String examItemIds, String cName, Long channelId) {
		ExamDisplayParams paramDisplay = new ExamDisplayParams();
		ExerciseModel exerciseModel = new ExerciseModel(Long.valueOf(0), 0,
		// 收藏对应类型
				101, cName, examItemIds);
		exerciseModel.setTitle(cName + "收藏");

		paramDisplay.setCanDoExam(false);
		paramDisplay.setCanSubmitExam(false);
		paramDisplay.setNeedResolution(true);
		paramDisplay.setNeedShowUserAnswer(false);

		Intent intent = new Intent(TabPagerActivity.this, ExerciseActivity.class);
		BeanManager.addParam(ExerciseModel.PARAM_KEY, exerciseModel);
		BeanManager.addParam(ExamDisplayParams.PARAM_KEY, paramDisplay);
		intent.putExtra("from", 4);
		intent.putExtra("channelId", channelId);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
	}

	private void startStudyPoints(List<StudyPointDTO> list, long cId, String cName) {
		Intent intent = new Intent(TabPagerActivity.this, StudyPointActivity.class);
		// The list travels as a string produced by SerializableTool rather than as a Parcelable.
		intent.putExtra("studyPointList", SerializableTool.serialize(list));
		intent.putExtra("channelId", cId);
		intent.putExtra("channelName", cName);
		intent.putExtra("from", 7);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_top, R.anim.no_change);
	}

	private void startExamResultReport(FinishExerciseDTO finishExerDTO, ExerciseVo vo) {
		// A null result opens nothing.
		if (finishExerDTO != null) {
			Intent intent = new Intent(TabPagerActivity.this, ExamResultReportActivity.class);
			ExerciseModel exerciseModel = new ExerciseModel(vo.getExamPaperId(), finishExerDTO.getPaperType(),
					vo.getExerciseType(), vo.getTitle(), finishExerDTO.getExamItemIds(),
					finishExerDTO.getItemIndexMap(), finishExerDTO.getMaterialIdMap());
			ExamOperate[] operateArr = exerciseModel.getOperateArr();
			int opIdx = 0;

			List<Boolean> userAnswerRightList = finishExerDTO.getExerciseResultList();
			Map<Long, List<String>> uAnswerMap = finishExerDTO.getUserAnswers();
			// Pairs each operation with the result list entry at the same position through opIdx.
			// Answers are set only for items present in the map, and the state is null→0, true→1,
			// false→-1.
			for (ExamOperate each : operateArr) {
				Long examItemId = each.getExamItemId();
				if (null != uAnswerMap.get(examItemId)) {
					each.setUserAnswerList(uAnswerMap.get(examItemId)); // 设置用户答案项
				}
				Boolean state = userAnswerRightList.get(opIdx++);
				if (null == state) {
					each.setUserAnswerState((byte) 0);
				} else {
					each.setUserAnswerState((state.equals(true)) ? (byte) 1
							: (byte) -1);
				}
			}
			// 交卷时间
			String time = finishExerDTO.getSubmitTime();
			// If the server gave no submit time, the current time in yyyy-MM-dd HH:mm:ss is used.
			if (null == time) {
				time = DateUtil.dateObj2DateStr(new Date(), "yyyy-MM-dd HH:mm:ss");
			}
			// The report takes its model under EXAM_PARAM_KEY.
			BeanManager.addParam(ExerciseModel.EXAM_PARAM_KEY, exerciseModel);
			intent.putExtra("TIME", time);
			intent.putExtra("totalScore", finishExerDTO.getTotalScore());
			intent.putExtra("score", finishExerDTO.getScore());
			intent.putExtra("canSubmitExam", 0); // 不能再点提交按钮了
			// With both flags at 0, the report neither allows submitting nor recalculates the
			// score, and shows the server's score and total.
			intent.putExtra("needCalScore", 0);
			String finishExerDTOStr = SerializableTool.serialize(finishExerDTO);
			intent.putExtra("finishExerDTO", finishExerDTOStr);
			// The exercise id is passed as a string through BeanManager, not in the intent.
			BeanManager.addParam("exercise_id", vo.getId() + "");
			intent.putExtra("from", 3);
			startActivity(intent);
		}
	}
}
