/*
 * Shows a promotional page for one study plan, identified by the planId intent extra. The page has
 * a list of description images, a footer of learners, and buttons to join (buy), try the plan,
 * consult and share. initViews builds the views, and initData reads planId, applies any cached
 * purchase flag and starts two independent requests: plan detail and purchase state. setListeners
 * wires the buttons. Plan detail fills the image adapter and, if the plan has users, triggers a
 * third request for the learner footer. Purchase results, and OrderEvent and LessonRefreshEvent
 * callbacks, switch the buttons to the learned state and store the flag in PlanDataManager.
 */
package com.valrevio.learning;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.series.SerializableTool;
import com.yt.ytdeep.client.dto.StudyPlanDTO;
import com.yt.ytdeep.client.dto.UserDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.ui.ShareConfig;
import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.learning.adapter.LearningImageAdapter;
import com.valrevio.learning.data.PlanDataManager;
import com.valrevio.learning.view.PlanUsersFooterView;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.route.ShareHelper;
import com.valrevio.mediator.route.StudyPlanNavigator;
import com.valrevio.mediator.event.LessonRefreshEvent;
import com.valrevio.mediator.event.OrderEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LearningPlanPublicityActivity extends BaseActivity {
    private ListView listView;
    private PlanUsersFooterView footerView;
    private ImageView backView;
    private ImageView shareView;

    private Button consultButton;
    private Button joinButton;
    private Button testButton;

    private LoadingDataTipsView imageLoadingView;
    private LoadingDataTipsView dataLoadingView;

    private LearningImageAdapter adapter;
    private PlanDataManager planDataManager;

    /**
     * Null until the detail request succeeds. The consult and share clicks check it before use,
     * and loadUsers runs only from onPlanLoaded after it is set.
     */
    private StudyPlanDTO studyPlan;

    /**
     * Taken from the planId intent extra in initData, defaulting to 0 when the extra is absent. It
     * is the key for every fetch, tracking call and navigation on this page.
     */
    private Long planId;

    /**
     * Built lazily on the first share tap and reused for later taps.
     */
    private ShareConfig shareConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with ActivityUtil.unregister in onDestroy.
        ActivityUtil.register(this);
        setContentView(R.layout.activity_learning_plan_publicity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.getInstance().track(Integer.valueOf(376),
                planId, "");
    }

    @Override
    protected void setListeners() {
        // Uses adapter, listView, the buttons and the loading views, so it depends on initViews
        // having assigned them first.
        super.setListeners();
        adapter.setLoadListener(new LearningImageAdapter.ImageLoadListener() {
            @Override
            public void onLoadStart() {
                imageLoadingView.showLoading();
            }

            @Override
            public void onLoadFinished() {
                imageLoadingView.hide();
                // If the loaded content is shorter than the screen height minus 44 dp, the list
                // cannot scroll to the bottom. The consult button is therefore shown at once
                // instead of waiting for a scroll.
                if(adapter.getContentHeight()< FragmentTags.getScreenHeight()- DensityUtil.dipToPx(44)){
                    consultButton.setVisibility(View.VISIBLE);
                }
            }
        });
        listView.setOnScrollListener(new ScrollListener() {
            @Override
            protected void onScrolled(int scrolledY){
                // The button appears only once the scroll offset reaches the hidden part of the
                // content. Example: content 3000 px, screen 1920 px, 44 dp = 132 px, so the
                // threshold is 3000 - 1788 = 1212 px; at 1212 px or more it is visible, below that
                // it is gone.
                if((adapter.getContentHeight()-(FragmentTags.getScreenHeight()- DensityUtil.dipToPx(44)))<=scrolledY){
                    consultButton.setVisibility(View.VISIBLE);
                }
                else{
                    consultButton.setVisibility(View.GONE);
                }
            }
        });
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless isLoggedIn() returns true. The srcChannel extra from the
                // launching intent is passed on to the purchase flow.
                if (isLoggedIn()) {
                    ContentNavigator.startPurchase(LearningPlanPublicityActivity.this, planId +"", UserOrderDTO.USERORDER_ORDERTYPE_BUY_STUDYPLAN, getIntent().getStringExtra("srcChannel"));
                    EventTracker.getInstance().track(Integer.valueOf(379), planId, "");
                }
            }
        });
        consultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(studyPlan != null)
                    ContentNavigator.openDetail(LearningPlanPublicityActivity.this,  Integer.valueOf(5), studyPlan.getId());
            }
        });
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLoggedIn()){
                    StudyPlanNavigator.openPlan(LearningPlanPublicityActivity.this, planId, getIntent().getStringExtra("srcChannel"));
                    EventTracker.getInstance().track(Integer.valueOf(378), planId, "");
                }
            }
        });
        // Tapping either loading view retries both requests, not only the one that failed.
        imageLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLoadingView.showLoading();
                loadPlanDetail();
                loadPurchaseState();
            }
        });
        dataLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dataLoadingView.showLoading();
                loadPlanDetail();
                loadPurchaseState();
            }
        });
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If createShareConfig returns null, the tap does nothing. The dialog is also
                // withheld until the plan detail has loaded, because the media provider reads
                // studyPlan.
                if(shareConfig == null){
                    shareConfig = ShareHelper.createShareConfig(LearningPlanPublicityActivity.this);
                }
                if(shareConfig !=null && studyPlan != null){
                    ShareHelper.bindMediaProvider(shareConfig, shareMediaProvider);
                    shareConfig.show();
                }
            }
        });
    }

    /**
     * Only purchase orders for study plans with status 1 are handled. They switch the buttons like
     * showLearnedState, record the purchase locally and open the plan right away.
     */
    public void onEvent(OrderEvent event) {
        if (event.getOrderType() == UserOrderDTO.USERORDER_ORDERTYPE_BUY_STUDYPLAN.intValue()) {
            if (event.getStatus() == 1) {
                joinButton.setVisibility(View.GONE);
                testButton.setBackgroundResource(R.drawable.selector_blue_gradient_bg);
                testButton.setTextColor(FragmentTags.getColor(R.color.white));
                testButton.setText(getString(R.string.start_learning));
                planDataManager.setPurchased(planId, true);
                StudyPlanNavigator.openPlan(this, planId, getIntent().getStringExtra("srcChannel"));
            }
        }
    }

    /**
     * Re-queries the purchase state so the buttons follow changes made elsewhere.
     */
    public void onEvent(LessonRefreshEvent event) {
        loadPurchaseState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityUtil.unregister(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (ListView) findViewById(R.id.lv_image_desc);
        footerView = new PlanUsersFooterView(this);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions. It is removed later if the plan has no users.
        listView.addFooterView(footerView);
        adapter = new LearningImageAdapter(this);
        listView.setAdapter(adapter);

        consultButton = (Button) findViewById(R.id.btn_consult_customer);
        joinButton = (Button) findViewById(R.id.btn_join_learning);
        testButton = (Button) findViewById(R.id.btn_test_learning);

        imageLoadingView = (LoadingDataTipsView) findViewById(R.id.image_loading);
        // Both overlays stay in loading mode until their request finishes. The image overlay is
        // driven by the adapter's load listener, and the data overlay by the detail request.
        imageLoadingView.showLoading();
        dataLoadingView = (LoadingDataTipsView) findViewById(R.id.data_loading);
        dataLoadingView.showLoading();

        backView = (ImageView) findViewById(R.id.iv_back);
        shareView = (ImageView) findViewById(R.id.iv_share);
    }

    @Override
    protected void initData() {
        super.initData();
        planDataManager = new PlanDataManager();
        planId = getIntent().getLongExtra("planId", 0L);
        // A cached purchase flag updates the buttons before any network reply arrives.
        if(planDataManager.isPurchased(planId)){
            showLearnedState();
        }
        loadPlanDetail();
        loadPurchaseState();
    }

    private void loadPlanDetail() {
        planDataManager.fetchPlanDetail(planId, new INetDataHandler() {
            @Override
            public void bizSuccess(Object object) {
                onPlanLoaded((StudyPlanDTO) object);
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                // On failure the data overlay offers a retry, and its click handler repeats both
                // requests.
                dataLoadingView.showRetry();
                return false;
            }

            public void onPlanLoaded(StudyPlanDTO studyPlanDTO) {
                // Stored and the overlay hidden even when the result is null. Only the image,
                // footer and price updates below are skipped in that case.
                studyPlan = studyPlanDTO;
                dataLoadingView.hide();
                shareView.setVisibility(View.VISIBLE);
                if (studyPlanDTO != null) {
                    // The thumbnail comes first, then the comma-separated description entries.
                    // Example: thumbnail "t.jpg" and description "a.jpg,b.jpg" give [t.jpg, a.jpg,
                    // b.jpg].
                    List<String> images = new ArrayList<String>();
                    images.add(studyPlanDTO.getThumbnails());
                    String[] descImages = studyPlanDTO.getDescription().split(",");
                    images.addAll(Arrays.asList(descImages));
                    adapter.setImages(images);
                    // With no users the footer is dropped; otherwise the learner list and count
                    // are fetched separately to fill it.
                    if (studyPlanDTO.getUsers() == null || studyPlanDTO.getUsers().size() == 0)
                        listView.removeFooterView(footerView);
                    else {
                        loadUsers();
                    }
                    // The join label includes the formatted price only when a price is present;
                    // otherwise it keeps its layout text.
                    if (studyPlanDTO.getPrice() != null) {
                        joinButton.setText(String.format(
                                getString(R.string.join_learning_with_price),
                                FragmentTags.formatPrice(studyPlanDTO.getPrice())));
                    }
                }
            }
        });
    }

    private void loadPurchaseState(){
        planDataManager.fetchPurchaseState(planId, new INetDataHandler() {
            @Override
            public void bizSuccess(Object object) {
                onPurchaseChecked((BaseType) object);
            }

            public void onPurchaseChecked(BaseType baseType) {
                // Purchased only when the result string is exactly "true". A null reply counts as
                // not purchased.
                boolean purchased = baseType != null && "true".equals(baseType.getResult());
                planDataManager.setPurchased(planId, purchased);
                // A false result updates the stored flag but does not revert buttons already
                // switched to the learned state.
                if(purchased){
                    showLearnedState();
                }
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                return false;
            }
        });
    }

    private void loadUsers() {
        planDataManager.fetchUsers(planId, new INetDataHandler() {
            @Override
            public void bizSuccess(Object object) {
                onUsersLoaded((Map<String, Object>) object);
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                return false;
            }

            public void onUsersLoaded(Map<String, Object> data) {
                List<UserDTO> users = new ArrayList<>();
                // The users entry is deserialized from its string form; when it is missing, an
                // empty list is passed to the footer.
                if (data.get("users") != null) {
                    users = SerializableTool.deserializeList(data.get("users").toString(), UserDTO.class);

                }
                Integer nums = (Integer) data.get("nums");
                // A missing nums entry records 0 learners on the plan, while the footer receives
                // the raw value.
                studyPlan.setLearnerCount(nums == null ? 0 : nums);
                footerView.setData(nums, users);
            }
        });
    }

    /**
     * Called by the share UI once per chosen platform to build fresh media from studyPlan. It
     * relies on the share click having checked that studyPlan is non-null.
     */
    private ShareHelper.ShareMediaProvider shareMediaProvider = new ShareHelper.ShareMediaProvider() {
        @Override
        public ShareMedia createShareMedia(int platform) {
            ShareMedia sm = new ShareMedia(LearningPlanPublicityActivity.this, null, ShareMedia.TYPE_DEFAULT, true);
            String targetUrl = studyPlan.getUrl();
            switch (platform) {
                // Platform code 600 also gets Weibo-specific text built from the plan name and
                // URL. Every platform gets the same description, cover, title and URL.
                case 600:
                    sm.setWeiboContent(getString(R.string.share_plan_weibo,studyPlan.getName(),targetUrl));
                    break;
            }
            sm.setDescription(getString(R.string.plan_detail_share_default_desc));
            sm.setCover(studyPlan.getCover());
            sm.setTitle(studyPlan.getName());
            sm.setUrl(targetUrl);
            return sm;
        }
    };

    /**
     * Hides the join button and restyles the try button as the start-learning action, the same
     * change the purchase event applies.
     */
    private void showLearnedState(){
        joinButton.setVisibility(View.GONE);
        testButton.setBackgroundResource(R.drawable.selector_blue_gradient_bg);
        testButton.setTextColor(FragmentTags.getColor(R.color.white));
        testButton.setText(getString(R.string.start_learning));
    }

}
