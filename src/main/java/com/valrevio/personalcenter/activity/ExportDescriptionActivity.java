/*
 * Shows the user where a book, or a single resource of it, can be fetched on a computer. When
 * initData runs it reads the intent extras and starts loadResource, which picks one of three
 * repository calls: play info for a zip resource, an export URL for any other resource, or the
 * book's export URL when no resource map was passed. Every reply goes to showResult. It treats a
 * string starting with "http" as a link to copy, and any other string as explanatory text, which
 * brings up the feedback-to-author and teacher-certification buttons. Failures leave the loading
 * view in its retry state, and tapping that view reloads.
 */
package com.valrevio.personalcenter.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.ResPlayDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.util.DeviceUtil;
import com.valrevio.kdtk.util.TextViewDrawableUtil;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.personalcenter.R;
import com.valrevio.personalcenter.data.PersonalCenterRepo;

import java.util.Map;

/**
 * 导出说明页
 */
public class ExportDescriptionActivity extends BaseActivity  implements View.OnClickListener{
    /**
     * Read with a default of 0 when the extra is missing, and sent with every export and feedback
     * request.
     */
    private Long bookId;
    private boolean teacher;
    private LoadingDataTipsView loadingView;
    /**
     * When non-null, its resId, resIdSign and resType keys target one resource instead of the
     * whole book, and resType also selects the hint and feedback texts.
     */
    private Map<String,Object> resourceModel;
    private TextView labelView, urlTextView;
    private ImageView illustrationView;
    private Button sendAuthorButton, teacherAuthButton;

    private PersonalCenterRepo presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_description);

    }

    @Override
    protected void initViews() {
        setTitleText("说明");
        loadingView=(LoadingDataTipsView)findViewById(R.id.view_loading);
        illustrationView=(ImageView)findViewById(R.id.iv_image);
        labelView=(TextView)findViewById(R.id.tv_label);
        urlTextView=(TextView)findViewById(R.id.tv_url_text);
        Button copyButton=(Button)findViewById(R.id.btn_copy);
        sendAuthorButton=(Button)findViewById(R.id.btn_send_author);
        teacherAuthButton=(Button)findViewById(R.id.btn_teacher_auth);
        copyButton.setOnClickListener(this);
        sendAuthorButton.setOnClickListener(this);
        teacherAuthButton.setOnClickListener(this);

        // Tapping the loading tips view calls loadResource again, which is how the retry state set
        // by showResult gets acted on.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadResource();
            }
        });
        // The scan button is set up here because it depends only on an intent extra, not on loaded
        // data.
        showScanButton();
    }

    @Override
    protected void initData() {
        bookId=getIntent().getLongExtra("bookId", 0);
        teacher=getIntent().getBooleanExtra("isTeacher",false);
        // Unchecked cast: the extra must be a serializable Map with String keys, or this throws
        // ClassCastException.
        resourceModel=(Map<String,Object>)getIntent().getSerializableExtra("resourceModelDic");
        presenter=new PersonalCenterRepo();
        // loadResource calls loadingView.showLoading, so it needs the view that initViews assigns.
        loadResource();


    }


    private void loadResource() {
        loadingView.showLoading();
        // This one handler serves both the whole-book path and the non-zip resource path, since
        // both reply with a BaseType whose result string is shown.
        INetDataHandler dataHandler = new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType bookResult) {
                handleBookResult(bookResult);
            }

            public void handleBookResult(BaseType bookResult) {
                // The active check drops replies that arrive after the page is gone. A null result
                // is also ignored, which leaves the loading indicator showing.
                if (!active || null == bookResult) {
                    return;
                }

                showResult(bookResult.getResult(),false);
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                showResult(null,true); //显示重试
                return false;
            }
        };
        if(resourceModel!=null) {
            // The casts assume the map holds a Long, a String and an Integer. A missing resType is
            // null, fails the equals test and takes the export-URL path.
            Long resId=(Long)resourceModel.get("resId");
            String resIdSign=(String)resourceModel.get("resIdSign");
            Integer resType=(Integer)resourceModel.get("resType");
            if(ResourceDTO.RESOURCE_TYPE_ZIP.equals(resType)) {
                // A zip resource is shown through its play URL rather than an export URL.
                presenter.getResPlayInfo(resId, resIdSign,new INetDataHandler<ResPlayDTO>() {
                    @Override
                    public void bizSuccess(ResPlayDTO resURL) {
                        handlePlayResource(resURL);
                    }

                    public void handlePlayResource(ResPlayDTO resPlayDTO) {
                        if (!active || null == resPlayDTO) {
                            return;
                        }

                        showResult(resPlayDTO.getUrl(), false);
                    }

                    @Override
                    public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                        showResult(null,true); //显示重试
                        return false;
                    }
                });
            } else {
                presenter.getResourceExportUrl(bookId, resId, resIdSign, dataHandler);
            }
        } else {
            presenter.getBookExportUrl(bookId, dataHandler);
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_copy == v.getId()) {
            // Copies whatever showResult last put in urlTextView, which is the link only in the
            // http branch.
            DeviceUtil.copyToClipboard(urlTextView.getText().toString());
        } else if (R.id.option == v.getId()) { //扫码
            ContentNavigator.openScan(this);
        } else if (R.id.btn_send_author == v.getId()) {
            // The feedback text depends on resource type through getFeedbackHint, and success is
            // confirmed with a toast only while the page is active.
            presenter.sendFeedbackToAuthor(bookId, getFeedbackHint(),new INetDataHandler<BaseType>() {
                @Override
                public void bizSuccess(BaseType object) {
                    handleFeedbackResult(object);
                }

                public void handleFeedbackResult(BaseType object) {
                    if (!active || null == object) {
                        return;
                    }

                    CustomToast.showToast("反馈已提交给作者");
                }

                @Override
                public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                    if (active) {
                        CustomToast.showToast(netResponse.getMsg());
                    }
                    return false;
                }
            });
        } else if (R.id.btn_teacher_auth == v.getId()) {
            ContentNavigator.openTeacherAuth(this);
            // The click is tracked after navigation is started.
            EventTracker.getInstance().trackEvent(EventDetailDTO.ACTION_CLICK_AUDIORESDOWN_TEACHER_AUDIT,null,null);
        }

    }

    private void showResult(String url, boolean retry) {
        if (!active) {
            return;
        }

        // An empty or null result is treated like a failure, so the user can retry instead of
        // seeing a blank page.
        if (retry || TextUtils.isEmpty(url)) {
            loadingView.showRetry();
            return;
        }

        loadingView.hide();

        //不以http开头时，结果是说明文字而不是网址
        boolean isOnlyName = url.indexOf("http") != 0;
        if (isOnlyName) {
            labelView.setText(url);
            illustrationView.setImageResource(R.drawable.ic_not_export_illustrate);
            // This VISIBLE is provisional, because the keyword check below decides the final
            // visibility of the send-to-author container.
            findViewById(R.id.container_send_author).setVisibility(View.VISIBLE);
            findViewById(R.id.container_copy).setVisibility(View.GONE);
            sendAuthorButton.setText(getAuthorMessage());
            teacherAuthButton.setText(getTeacherHint());

            //出现“学习卡”、“付费”字样时不显示反馈给作者
            if (url.contains("学习卡") || url.contains("付费")) {
                findViewById(R.id.container_send_author).setVisibility(View.GONE);
            } else {
                findViewById(R.id.container_send_author).setVisibility(View.VISIBLE);
            }
        } else {
            // In the link branch the copy panel replaces the feedback panel, and the label
            // explains how to open the link.
            urlTextView.setText(url);
            labelView.setText(getViewerHint());
            illustrationView.setImageResource(R.drawable.ic_export_illustrate);

            findViewById(R.id.container_copy).setVisibility(View.VISIBLE);
            findViewById(R.id.container_send_author).setVisibility(View.GONE);
        }

    }


    /**
     * Zip resources get a view-in-browser hint, other resources a document-download hint, and the
     * whole book an audio-download hint.
     */
    private String getViewerHint() {
        if(resourceModel!=null) {
            if(ResourceDTO.RESOURCE_TYPE_ZIP.equals(resourceModel.get("resType"))) {
                return "您可以在电脑浏览器中打开以下网址，查看该资源。";
            } else {
                return "您可以在电脑浏览器中打开以下网址，下载（Ctrl+S）文档。";
            }
        }
        return "您可以在浏览器中打开以下网址下载音频到电脑";
    }

    /**
     * 反馈给作者
     */
    private String getAuthorMessage() {
        String hint = "别灰心，告诉作者：“求下载！！”";
        if(resourceModel!=null) {
            if(ResourceDTO.RESOURCE_TYPE_ZIP.equals(resourceModel.get("resType"))) {

            }
        }
        return hint;
    }

    private String getTeacherHint() {
        return "若您是老师，认证后便可直接下载";
    }

    /**
     * Defaults to the audio request for a whole book. With a resource map it becomes the zip or
     * document request according to resType.
     */
    private String getFeedbackHint() {
        String msg = "希望能在电脑上下载书籍配套的音频资源";
        if(resourceModel!=null) {
            if(ResourceDTO.RESOURCE_TYPE_ZIP.equals(resourceModel.get("resType"))) {
                msg= "希望能在电脑上下载书籍配套的Zip资源";
            }else {
                msg= "希望能下载书籍配套的文档资源";
            }
        }
        return msg;
    }

    private void showScanButton() {
        // The scan button is shown unless the caller passes showScan as false.
        boolean isScan= getIntent().getBooleanExtra("showScan", true);
        if (isScan) {
            TextView scanButton = (TextView) findViewById(R.id.option);
            scanButton.setVisibility(View.VISIBLE);
            scanButton.setText("");
            TextViewDrawableUtil.setCompoundDrawable(scanButton, R.drawable.ic_scan, 2);
            scanButton.setOnClickListener(this);
        }
    }
}
