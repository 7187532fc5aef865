/*
 * Shows one study plan as a header plus a chapter and section list, where each section's state
 * depends on the purchase flag and on the user's unlocked and passed section ids. Loading is
 * chained. initData fetches the purchase state; its success starts loadPlan and loadResources, and
 * loadPlan's success starts loadUserPlan and loadLearners, which fill the header and build the
 * chapters. Tapping a section stores chapterPos and sectionPos, which a later RatingEvent uses to
 * mark that section passed. Once the last section passes, pendingNavigate lets onResume open the
 * finished screen. The live list, exam and section access are gated behind purchase through the
 * join dialog.
 */
package com.valrevio.learning;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.series.SerializableTool;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.yt.ytdeep.client.dto.LiveDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.StudyPlanCatalogDTO;
import com.yt.ytdeep.client.dto.StudyPlanDTO;
import com.yt.ytdeep.client.dto.UserDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.yt.ytdeep.client.dto.UserStudyPlanDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.cache.LocalCache;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.track.TrackInfo;
import com.valrevio.kdtk.ui.ShareConfig;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.learning.adapter.PlanAdapter;
import com.valrevio.learning.adapter.PlanListAdapter;
import com.valrevio.learning.event.RatingEvent;
import com.valrevio.learning.model.ChapterVO;
import com.valrevio.learning.model.SectionVO;
import com.valrevio.learning.data.PlanDataManager;
import com.valrevio.learning.view.PlanHeaderView;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.mediator.route.ShareHelper;
import com.valrevio.mediator.route.StudyPlanNavigator;
import com.valrevio.mediator.event.OrderEvent;
import com.valrevio.mediator.event.SectionPassEvent;
import com.valrevio.mediator.params.StudyPlanParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * 学习计划详情页
 */
public class LearningPlanDetailActivity extends ShareBaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {
  private ListView         listView;
  private PlanHeaderView   headerView;
  private PlanAdapter      adapter;
  private PlanDataManager  dataManager;
  /**
   * Null until the plan query succeeds; the click handlers check it, but the rating path, onResume
   * and the share provider dereference it directly.
   */
  private StudyPlanDTO     plan;
  private Long             planId;
  /**
   * Set when the user-plan query succeeds; toStudyParams reads its pass number, so it must be
   * loaded before a section is opened or a rating arrives.
   */
  private UserStudyPlanDTO userPlan;
  private Integer          joinDays;
  /**
   * Starts from the locally stored flag in initData and is then overwritten by the network result;
   * it decides section unlocking in buildChapters and applySectionRating, and gates the live list
   * and exam.
   */
  private boolean          purchased = false;
  private ConfirmDialog    joinDialog;
  private LoadingDataTipsView loadingView;
  /**
   * Index of the last tapped chapter and of the section within it; applySectionRating and onResume
   * act on this pair, so a rating always lands on the most recently opened section.
   */
  private int                 chapterPos   = 0, sectionPos = 0;
  /**
   * Raised when the pass count reaches the plan's section count, and consumed once in onResume.
   */
  private boolean             pendingNavigate   = false;
  private LocalCache  cache;
  private boolean     trackPurchase;
  /**
   * Created lazily on the first share tap and reused afterwards.
   */
  private ShareConfig shareConfig;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Paired with the unregister in onDestroy.
    ActivityUtil.register(this);
    cache = new LocalCache();
    // On supporting devices the status and navigation bars turn translucent and are tinted with
    // the task background drawable.
    if (isImmersiveSupported()) {
      //透明状态栏
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      SystemBarTintManager tintManager = new SystemBarTintManager(this);
      tintManager.setStatusBarTintEnabled(true);
      tintManager.setNavigationBarTintEnabled(true);
      tintManager.setTintResource(R.drawable.shape_point_task_bg);
    }
    setContentView(R.layout.activity_learning_plan_detail);
  }

  @Override
  protected void initListeners() {
    super.initListeners();
    // After an error, tapping the loading view restarts the whole chain from the purchase state,
    // because every later query hangs off that result.
    loadingView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadingView.showLoading();
        loadPurchaseState();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (pendingNavigate) {
      // Runs only after a rating has completed the plan; the flag is cleared only once the section
      // is found, so it is retried on the next resume otherwise.
      final ChapterVO curChapter = adapter.getChapter(chapterPos);
      if (curChapter != null) {
        final SectionVO curSection = curChapter.sections.get(sectionPos);
        if (curSection != null) {
          pendingNavigate = false;
          // The finished screen is opened after a 500 ms delay and receives the params of the
          // section just passed.
          listView.postDelayed(new Runnable() {
            @Override
            public void run() {
              StudyPlanNavigator.showPlanFinished(LearningPlanDetailActivity.this, planId, toStudyParams(curSection),
                  plan.getPapers(), getSupportFragmentManager());
            }
          }, 500);
        }
      }
    }
    // Page tracking fires on every resume, not just the first.
    EventTracker.getInstance().trackPage(Integer.valueOf(377), planId, "");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ActivityUtil.unregister(this);
    cache.release();
  }

  public void onEvent(OrderEvent event) {
    // Only a successful (status 1) study-plan purchase counts. The flag is saved in the data
    // manager so later launches start as purchased, and reloading the plan rebuilds the chapters
    // with unlocks that now apply beyond the first chapter.
    if (event.getOrderType() == UserOrderDTO.USERORDER_ORDERTYPE_BUY_STUDYPLAN && event.getStatus() == 1) {
      purchased = true;
      dataManager.setPurchased(planId, true);
      loadPlan();
    }
  }

  public void onEvent(RatingEvent event) {
    // The rating targets the section stored by the last onItemClick.
    applySectionRating(event.getRating());
  }

  @Override
  protected void initViews() {
    super.initViews();
    listView = (ListView) findViewById(R.id.lv_learning_plan_detail);
    headerView = new PlanHeaderView(this);
    listView.addHeaderView(headerView);
    adapter = new PlanAdapter(this);
    listView.setAdapter(adapter);
    headerView.setOnClickListener(this);
    adapter.setOnItemClickListener(this);
    // Confirming the join dialog opens the purchase flow for this plan, passing on the srcChannel
    // extra from the launching intent.
    joinDialog = new ConfirmDialog(this, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        joinDialog.dismiss();
        ContentNavigator
            .openPurchase(LearningPlanDetailActivity.this, planId + "", UserOrderDTO.USERORDER_ORDERTYPE_BUY_STUDYPLAN,
                getIntent().getStringExtra("srcChannel"));
      }
    });
    joinDialog.setMessage(getString(R.string.need_join_tips));
    joinDialog.setButtonTexts(getString(R.string.cancel), getString(R.string.join));
    loadingView = (LoadingDataTipsView) findViewById(R.id.view_loading);
    findViewById(R.id.iv_back).setOnClickListener(this);
    findViewById(R.id.iv_catalog).setOnClickListener(this);
    findViewById(R.id.iv_share).setOnClickListener(this);
    // Stays visible until the user plan arrives or a query fails.
    loadingView.showLoading();
  }

  @Override
  protected void initData() {
    super.initData();
    // A missing extra gives plan id 0.
    planId = getIntent().getLongExtra("planId", 0l);
    dataManager = new PlanDataManager();
    // The cached flag is used until queryPurchaseState answers.
    purchased = dataManager.isPurchased(planId);
    loadPurchaseState();
  }

  private void loadPlan() {
    dataManager.queryPlan(planId, new INetDataHandler() {
      @Override
      public void bizSuccess(Object data) {
        onPlanLoaded((StudyPlanDTO)data);
      }

      public void onPlanLoaded(StudyPlanDTO data) {
        // The plan is stored before the two follow-up queries start, since both callbacks read it.
        setTitleText(data.getName());
        plan = data;
        loadUserPlan(data);
        loadLearners();
      }

      @Override
      public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
        // Returning false leaves the failure to the network layer's default handling; the error
        // view offers a retry.
        loadingView.showError();
        return false;
      }
    });
  }

  private void loadUserPlan(final StudyPlanDTO plan) {
    dataManager.queryUserPlan(plan.getId(), new INetDataHandler() {
      @Override
      public void bizSuccess(Object resp) {
        onUserPlanLoaded((UserStudyPlanDTO) resp);
      }

      public void onUserPlanLoaded(UserStudyPlanDTO userPlan) {
        // The loading view is hidden only here, so the list appears once both plan and user plan
        // are known.
        LearningPlanDetailActivity.this.userPlan = userPlan;
        // Kept for StudyPlanParams.
        joinDays = userPlan.getJoinDays();
        loadingView.hide();
        headerView.bindPlan(plan, userPlan);
        adapter.setChapters(buildChapters(userPlan, plan));
      }

      @Override
      public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
        loadingView.showError();
        return false;
      }
    });
  }

  private void loadLearners() {
    dataManager.queryLearners(planId, new INetDataHandler() {
      @Override
      public void bizSuccess(Object data) {
        onLearnersLoaded((Map) data);
      }

      public void onLearnersLoaded(Map data) {
        List<UserDTO> learners = new ArrayList<UserDTO>();
        if (data.get("users") != null) {
          // Users arrive as a serialized list string; without it the header gets an empty list.
          learners = SerializableTool.deserializeList(data.get("users").toString(),UserDTO.class);
        }
        Integer count = (Integer) data.get("nums");
        // A missing count becomes 0 and is stored on the plan so toStudyParams can pass it on.
        plan.setLearnerCount(count == null ? 0 : count);
        headerView.bindLearners(count != null ? count : 0, learners);
      }

      @Override
      public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
        // Learner failures are ignored and leave the header without learners.
        return false;
      }
    });
  }

  private void loadPurchaseState() {
    dataManager.queryPurchaseState(planId, new INetDataHandler() {
      @Override
      public void bizSuccess(Object resp) {
        onPurchaseStateLoaded((BaseType) resp);
      }

      public void onPurchaseStateLoaded(BaseType baseType) {
        // Only a result string exactly equal to "true" counts as purchased; a null response counts
        // as not purchased.
        purchased = baseType != null && "true".equals(baseType.getResult());
        // The plan loads only after the flag is known, so buildChapters uses the fresh purchase
        // state.
        loadPlan();
        loadResources();
        if (purchased && trackPurchase) {
          EventTracker.getInstance().trackEvent("已购买学习计划(游客->用户)", planId + "", "");
        }
        // Cleared after every purchase-state result, so the tracking event can fire at most once
        // per raise of the flag.
        trackPurchase = false;
      }

      @Override
      public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
        loadingView.showError();
        return false;
      }
    });
  }

  private void applySectionRating(int rating) {
    ChapterVO chapter = adapter.getChapter(chapterPos);
    SectionVO section = chapter.sections.get(sectionPos);
    // Keeps the best score: a rating of 2 on a section already at 3 stars leaves 3.
    if (rating > section.stars) {
      section.stars = rating;
    }
    // Only the first pass of a section changes progress; a repeat pass only updates stars.
    if (section.state != 3) {
      ActivityUtil.post(new SectionPassEvent(plan.getId()));
      if (userPlan != null) {
        // A null pass number becomes 1 without a completion check; otherwise it is incremented and
        // compared, so with 10 sections, going from 9 to 10 raises pendingNavigate.
        if (userPlan.getPassNum() == null) {
          userPlan.setPassNum(1);
        } else {
          userPlan.setPassNum(userPlan.getPassNum() + 1);
          if (userPlan.getPassNum() == plan.getSectionNum()) {
            pendingNavigate = true;
          }
        }
      }
      section.state = 3;
      chapter.passCount += 1;
      chapter.sections.set(sectionPos, section);
      // Unlocking advances only within the same chapter and only for buyers; passing a chapter's
      // last section unlocks nothing here.
      if (sectionPos < chapter.sections.size() - 1 && purchased) {
        SectionVO nextSection = chapter.sections.get(sectionPos + 1);
        nextSection.state = 2;
        chapter.sections.set(sectionPos + 1, nextSection);
      }
      headerView.refreshProgress();
    }
    // The chapter is pushed back to the adapter even when only stars changed.
    adapter.updateChapter(chapter, chapterPos);
  }

  // 小节状态：1 未解锁，2 已解锁，3 已通过，4 全开放可进入
  private List<ChapterVO> buildChapters(UserStudyPlanDTO userPlan, StudyPlanDTO plan) {
    // One ChapterVO per plan chapter, in order. Each section starts locked (1). It becomes
    // unlocked (2) if its id is in the unlock ids and the user purchased or it is in chapter 0. It
    // becomes passed (3) if its id is in the pass ids. A section still locked in a purchased,
    // completely open plan becomes 4.
    List<ChapterVO> chapters = new ArrayList<ChapterVO>();
    if (CollectionUtils.isNotEmpty(plan.getChapters())) {
      int chapterIndex = 0;
      for (StudyPlanCatalogDTO catalog : plan.getChapters()) {
        ChapterVO chapter = new ChapterVO();
        chapter.catalog = catalog;
        chapter.sections = new ArrayList<SectionVO>();
        if (CollectionUtils.isNotEmpty(catalog.getSections())) {
          for (StudyPlanCatalogDTO section : catalog.getSections()) {
            SectionVO sectionVO = new SectionVO();
            sectionVO.catalog = section;
            sectionVO.stars = 0;
            sectionVO.state = 1;
            // Example: section id 7 with unlock ids "5,7" and no purchase gives state 2 in chapter
            // 0 but stays 1 in chapter 1.
            if (!TextUtils.isEmpty(userPlan.getUnclockIds())
                && splitIds(userPlan.getUnclockIds()).contains(sectionKey(section)) && (purchased || chapterIndex == 0)) {
              sectionVO.state = 2;
            }
            // Passed overrides unlocked, adds to the chapter's pass count, and takes its stars
            // from the star map when an entry exists.
            if (!TextUtils.isEmpty(userPlan.getPassIds()) && splitIds(userPlan.getPassIds()).contains(sectionKey(section))) {
              sectionVO.state = 3;
              chapter.passCount += 1;
              if (userPlan.getStarMap() != null && userPlan.getStarMap().containsKey(sectionKey(section))) {
                sectionVO.stars = userPlan.getStarMap().get(sectionKey(section));
              }
            }
            if (sectionVO.state == 1
                && StudyPlanDTO.STUDYPLAN_BREAKTHROUGHTYPE_COMPLETELY_OPEN.equals(plan.getBreakThroughType()) && purchased) {
              sectionVO.state = 4;
            }
            chapter.sections.add(sectionVO);
          }
        }
        chapters.add(chapter);
        chapterIndex = chapterIndex + 1;
      }
    }
    return chapters;
  }

  private String sectionKey(StudyPlanCatalogDTO section) {
    // Ids are compared as strings because splitIds yields strings.
    return section != null && section.getId() != null ? String.valueOf(section.getId()) : "";
  }

  private List<String> splitIds(String unclockIds) {
    // Splits on commas with no trimming, so "5, 7" yields " 7", which does not match "7".
    String[] idStrings = unclockIds.split(",");
    return Arrays.asList(idStrings);
  }

  @Override
  public void onClick(View v) {
    // Live and exam need a loaded plan and a purchase; checkPurchased shows the join dialog when
    // it is missing.
    if (R.id.layout_live_ask_question == v.getId()) {
      if (plan != null && checkPurchased()) {
        // The live badge is cleared once the list is opened.
        headerView.hideLiveTag();
        StudyPlanNavigator.openLiveList(this, plan.getLives(), plan.getId());
      }
    } else if (R.id.btn_exam_test == v.getId()) {
      if (plan != null && checkPurchased()) {
        StudyPlanNavigator.openExam(this, plan.getId(), plan.getPapers());
      }
    } else if (R.id.iv_back == v.getId()) {
      onBackPressed();
    } else if (R.id.iv_catalog == v.getId()) {
      StudyPlanNavigator.openCatalog(this, planId, getIntent().getStringExtra("srcChannel"));
    } else if (R.id.iv_share == v.getId()) {
      if (shareConfig == null) {
        shareConfig = ShareHelper.createShareConfig(this);
      }
      // Sharing waits for the plan because the media provider reads its name, cover and URL.
      if (shareConfig != null && plan != null) {
        ShareHelper.bindMediaProvider(shareConfig, shareMediaProvider);
        shareConfig.show();
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The parent adapter holds one chapter, so it supplies the chapter index, while position is
    // the section index within it.
    final PlanListAdapter adapter = (PlanListAdapter) parent.getAdapter();
    chapterPos = adapter.getChapterPosition();
    sectionPos = position;
    SectionVO section = adapter.getSection(position);
    // A locked section shows a pass-through hint to buyers; non-buyers get the join dialog, but
    // only after checkLogin succeeds.
    if (section.state == 1) {
      if (purchased) {
        CustomToast.showToast(getString(R.string.pass_through_tips));
      } else {
        if(checkLogin()){
      	  joinDialog.show();
        }
      }
    } else {
      StudyPlanNavigator.openSection(this, section.catalog);
      // Any other state opens the section and stores its serialized params in the local cache
      // under "StudyPlanParams".
      cache.put("StudyPlanParams", SerializableTool.serialize(toStudyParams(section)));
    }
  }

  private void loadResources() {
    dataManager.queryResources(planId, new INetDataHandler() {
      @Override
      public void bizSuccess(Object data) {
        onResourcesLoaded((List<ResourceDTO>) data);
      }

      public void onResourcesLoaded(List<ResourceDTO> resources) {
        showLiveBadge(resources);
      }

      @Override
      public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
        return false;
      }
    });
  }

  private void showLiveBadge(List<ResourceDTO> resources) {
    if (CollectionUtils.isNotEmpty(resources)) {
      for (ResourceDTO resource : resources) {
        // The badge shows if any resource is currently live; the search stops at the first match.
        if (LiveDTO.LIVE_STATUS_LIVE.equals(resource.getStatus())) {
          headerView.showLiveTag();
          break;
        }
      }
    }
  }

  private StudyPlanParams toStudyParams(SectionVO section) {
    // Combines plan, section name, join days, learner count and pass number, so plan and userPlan
    // must both be loaded.
    return new StudyPlanParams(plan.getName(), section.catalog.getName(), joinDays, plan.getLearnerCount(), userPlan.getPassNum(),
        plan.getSectionNum(), plan.getUrl());
  }
  
  private ShareHelper.ShareMediaProvider shareMediaProvider = new ShareHelper.ShareMediaProvider() {
    @Override
    public ShareMedia createShareMedia(int platform) {
      ShareMedia shareMedia = new ShareMedia(LearningPlanDetailActivity.this, null, ShareMedia.TYPE_LINK, true);
      String url = plan.getUrl();
      switch (platform) {
        // Platform code 600 alone also gets Sina text built from the plan name and URL; every
        // platform gets the same title, description, cover image and link.
        case 600:
          shareMedia.setSinaText(getString(R.string.share_plan_weibo, plan.getName(), url));
          break;
      }
      shareMedia.setDescription(getString(R.string.plan_detail_share_default_desc));
      shareMedia.setImageUrl(plan.getCover());
      shareMedia.setTitle(plan.getName());
      shareMedia.setTargetUrl(url);
      return shareMedia;
    }
  };

  private boolean checkPurchased() {
    // Shows the join dialog as a side effect and returns the flag, so callers just test the
    // result.
    if (!purchased) {
      joinDialog.show();
    }
    return purchased;
  }
  
  @Override
  protected TrackInfo getTrackInfo() {
    // The plan id is read again from the intent, defaulting to 0 when the extra is missing.
    return new TrackInfo(getClass().getName(), getIntent().getLongExtra("planId", 0l));
  }
}
