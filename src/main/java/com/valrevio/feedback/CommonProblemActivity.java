/*
 * Shows the help text for one common problem and lets the user vote on whether it helped. The
 * problem code and title come from the launching intent. The code is sent to AppTextService, and
 * the returned text is drawn as HTML in a WebView. Voting only becomes possible once that reply
 * has arrived and been stored in appText. After a vote, a mask view covers the vote buttons. A
 * separate customer row opens the user's feedback conversation, using the id stored by
 * FeedbackHelper.
 */
package com.valrevio.feedback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.AppTextDTO;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.feedback.helper.FeedbackHelper;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.AppTextService;
import com.valrevio.kdtk.util.FeedbackNavigator;

public class CommonProblemActivity extends BaseActivity3 {
    private RadioGroup voteGroup;
    private WebView helpWebView;
    private TextView problemDescView;

    /**
     * Null until the query in loadProblem succeeds. The vote listener reads it to decide whether a
     * vote can be sent.
     */
    private AppTextDTO appText;

    /**
     * Created lazily on the first tap of the customer row, so it stays null if that row is never
     * tapped.
     */
    private FeedbackHelper conversationHelper;
    private AppTextService appTextService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        setTitleText(getString(R.string.common_problem));
        // Needs appTextService to be set already, because loadProblem calls it directly without a
        // null check.
        loadProblem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (conversationHelper != null) {
            // Guarded because the helper only exists if the customer row was tapped.
            conversationHelper.releaseDbHelper();
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        findViewById(R.id.layout_customer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conversationHelper == null) {
                    conversationHelper = new FeedbackHelper(CommonProblemActivity.this);
                }
                // The conversation is opened in the user role with empty strings for the other two
                // arguments, using whatever conversation id the helper has stored for this user.
                Long conversationId = conversationHelper.getUserConversationId();
                FeedbackNavigator.toFeedBackConversationActivity(CommonProblemActivity.this, UserSuggestionDTO.USERSUGGESTION_ROLE_USER, "", "", conversationId);
            }
        });

        findViewById(R.id.tv_mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //屏蔽View
                CustomToast.showToast(getString(R.string.has_voted));
            }
        });


        voteGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // While appText is still null no vote can be sent, so the choice is cleared and the
                // mask stays hidden. Otherwise the mask is shown, and its click handler answers with
                // the has-voted toast.
                if (appText == null) {
                    // clearCheck reports back through this listener with -1. This guard keeps that
                    // second call from clearing again.
                    if (checkedId != -1) {
                        group.clearCheck();
                    }
                    return;
                }
                findViewById(R.id.tv_mask).setVisibility(View.VISIBLE);
                // Any checked id other than rb_upvote is sent as a downvote. The mask stays
                // visible whether the request succeeds or fails, because both result callbacks are
                // empty.
                if (checkedId == R.id.rb_upvote) {
                    if (appText != null) {
                        appTextService.upvoteHelp(appText.getId(), new INetDataHandler<BaseType>() {
                            @Override
                            public void bizSuccess(BaseType baseType) {
                            }

                            @Override
                            public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> netResponse) {
                                return false;
                            }
                        });
                    }
                } else {
                    if (appText != null) {
                        appTextService.downvoteHelp(appText.getId(), new INetDataHandler<BaseType>() {
                            @Override
                            public void bizSuccess(BaseType baseType) {
                            }

                            @Override
                            public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> netResponse) {
                                return false;
                            }
                        });
                    }
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // If any setting throws, the activity is closed instead of showing a half-configured page.
        try {
            WebSettings settings = helpWebView.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setSupportZoom(true);
            settings.setUseWideViewPort(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            settings.setAllowFileAccess(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportMultipleWindows(false);
            settings.setAppCacheEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setGeolocationEnabled(true);
            // 104857600 bytes is 100 MiB (100 × 1024 × 1024).
            settings.setAppCacheMaxSize(104857600L);
            // A mode of 0 in getDir is Context.MODE_PRIVATE, so the cache, database and
            // geolocation directories are private to the app.
            settings.setAppCachePath(this.getDir("webcache", 0).getPath());
            settings.setDatabasePath(this.getDir("databases", 0).getPath());
            settings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());
            settings.setPluginState(WebSettings.PluginState.ON);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        problemDescView = (TextView) findViewById(R.id.tv_problem_desc);
        voteGroup = (RadioGroup) findViewById(R.id.rg_vote);
        helpWebView = (WebView) findViewById(R.id.wv_help);
        // Settings are applied before any content is loaded in showProblem.
        setupWebView();
    }

    @Override
    protected void initData() {
        super.initData();
        // The heading comes from the "problem_title" extra. Only the body is fetched from the
        // server.
        problemDescView.setText(getIntent().getStringExtra("problem_title"));
        appTextService = BeanManager.getBean(AppTextService.class);
    }

    private void loadProblem() {
        appTextService.query(getIntent().getStringExtra("problem_code"),
                new INetDataHandler<AppTextDTO>() {
                    @Override
                    public void bizSuccess(AppTextDTO appTextDTO) {
                        showProblem(appTextDTO);
                    }

                    @Override
                    public boolean bizFail(RPCResult<AppTextDTO> rpcResult, NetResponse<AppTextDTO> netResponse) {
                        return false;
                    }
                });
    }

    private void showProblem(AppTextDTO problem) {
        // Storing the reply here is what enables voting.
        appText = problem;
        // With a null base URL, the content is loaded as an inline UTF-8 HTML string.
        helpWebView.loadDataWithBaseURL(null, problem.getContent(), "text/html", "utf-8", null);
    }
}
