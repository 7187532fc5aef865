/*
 * Extends the MuPDF viewer with resource tracking and extra controls. onCreate reads the resource,
 * local path and printable flag from the intent, hands them to a DiagnosisHelper, and posts a
 * ResourceEvent; release builds also initialise Crashlytics. A more menu offers copy text and
 * print, and a one-time popup points at the print option. A ReaderReceiver and a floating
 * AudioBackgroundPlayView, progress-driven through ServiceUtil, show background audio while
 * reading. onDestroy persists the diagnosis data and unregisters the receiver.
 */
package com.valrevio.kdtk.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.diagnosis.DiagnosisHelper;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.ReaderReceiver;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.AppPaths;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.EventPoster;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.kdtk.view.AudioBackgroundPlayView;
import com.valrevio.kdtk.view.MoreMenuWindow;
import com.valrevio.media.PlaybackProgressTracker;
import com.valrevio.mediator.event.ResourceEvent;
import com.valrevio.service.MediaPlayerService;

import io.fabric.sdk.android.Fabric;

public class ValnevelPDFActivity extends MuPDFActivity implements View.OnClickListener, PlaybackProgressTracker.OnPlaybackProgressListener {
    private DiagnosisHelper diagnosisHelper;
    private ResourceDTO resource;
    private boolean printable;
    private View moreButton;
    protected ReaderReceiver receiver;
    protected AudioBackgroundPlayView audioPlayView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppPaths.isReleaseVersion()) {
            Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());
            CrashReportHelper.setFabricExtraInfo(getClass().getName());
        }
        diagnosisHelper = new DiagnosisHelper();
        resource = (ResourceDTO) getIntent().getSerializableExtra("resourceDTO");
        String path = getIntent().getStringExtra("local_path");
        // Printing is offered unless the launcher explicitly passes false.
        printable = getIntent().getBooleanExtra("printable", true);
        if (resource != null) {
            // Concatenating with "" turns a missing path into the text "null" rather than passing
            // null.
            diagnosisHelper.setResourceDTO(resource, path + "");
            ResourceEvent event = new ResourceEvent();
            event.resource = resource;
            EventPoster.postEvent(event);
            if (AppPaths.isReleaseVersion()) {
                // The resource is attached as JSON to crash reports, and only in release builds,
                // where Crashlytics was initialised above.
                Crashlytics.setString("ResourceDTO", JSON.toJSONString(resource));
            }
        }

        // Both buttons are looked up optionally and each use checks for null, so the screen works
        // with layouts lacking them.
        View back = findViewById(R.id.img_back);
        if (back != null) {
            back.setOnClickListener(this);
        }
        moreButton = findViewById(R.id.moreButton);
        if (moreButton != null) {
            moreButton.setOnClickListener(this);
        }
        showPrintTip();
        receiver = new ReaderReceiver(this);
        receiver.registerReceiver();
        // Runs after the receiver exists so the newly created play view can be handed to it.
        updateAudioBgView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress updates are subscribed only while the audio bar is visible, whereas onPause
        // removes the listener whenever the view exists.
        if (isAudioViewVisible()) {
            ServiceUtil.addProgressListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (audioPlayView != null) {
            ServiceUtil.removeProgressListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (diagnosisHelper != null) {
            // Diagnosis data is persisted before release frees the helper.
            diagnosisHelper.markReadyAndPersist();
            diagnosisHelper.release();
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        } else if (v.getId() == R.id.moreButton) {
            if (moreButton != null) {
                // A fresh menu window is built on each click; position 0 copies text and position
                // 1 logs the print click and opens the export screen for this resource.
                MoreMenuWindow helper = new MoreMenuWindow(this);
                helper.renderForPdf(this, printable);
                helper.setOnMenuSelectChangedListener(new MoreMenuWindow.OnMenuSelectChangedListener() {
                    @Override
                    public void onChanged(int position) {
                        switch (position) {
                            case 0:
                                OnCopyTextButtonClick(null);
                                break;
                            case 1:
                                EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_PDF_PRINT, 0L, "");
                                FeedbackNavigator.toExportDescriptionActivity(ValnevelPDFActivity.this, resource, UserManager.getInstance().isTeacher());
                                break;
                            default:
                                break;
                        }
                    }
                });
                helper.showAsDropDown(moreButton);
            }
        }
    }

    @Override
    protected void showInfo(String message) {
        CustomToast.showToast(message);
    }

    private void showPrintTip() {
        if (moreButton != null && printable && AppSettings.getInstance().isShowPdfPrintTip()) {
            // Deferred through post so the popup is anchored after the button is attached and laid
            // out.
            moreButton.post(new Runnable() {
                @Override
                public void run() {
                    final View layout = View.inflate(ValnevelPDFActivity.this, R.layout.view_new_func_tip, null);
                    PopupWindow window = new PopupWindow(ValnevelPDFActivity.this);
                    window.setContentView(layout);
                    window.setOutsideTouchable(true);
                    window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setAnimationStyle(android.R.style.Animation_Dialog);
                    Drawable bg;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        bg = getDrawable(com.daasuu.bl.R.drawable.popup_window_transparent);
                    } else {
                        bg = getResources().getDrawable(com.daasuu.bl.R.drawable.popup_window_transparent);
                    }
                    window.setBackgroundDrawable(bg);
                    window.showAsDropDown(moreButton);
                    // Cleared once shown, so the tip appears at most once across launches.
                    AppSettings.getInstance().setShowPdfPrintTip(false);
                }
            });
        }
    }

    private void updateAudioBgView() {
        // The play view is created once and shared with the receiver; later calls only show or
        // refresh it, and it is hidden when no player service is running.
        if (ServiceUtil.isShowAudioBgView(getClass())) {
            if (audioPlayView == null) {
                audioPlayView = new AudioBackgroundPlayView(this);
                audioPlayView.addToPhoneContentView(this);
                if (receiver != null) {
                    receiver.setBackgroundPlayView(audioPlayView);
                }
            }
            MediaPlayerService service = ServiceUtil.getPlayerService();
            if (service != null) {
                audioPlayView.show();
                if (service.getCurrentItem() != null) {
                    audioPlayView.render(service.getCurrentItem().getTitle());
                }
                if (service.getState() != null) {
                    audioPlayView.renderState(service.getState().name(), service.isPlaying());
                }
            } else {
                audioPlayView.hide();
            }
        }
    }





    @Override
    public void onPlaybackProgress(long current, long total) {
        // The float cast keeps the division fractional: 30000 of 120000 gives 25, where long
        // division would give 0. A zero total is skipped.
        if (total != 0 && audioPlayView != null) {
            audioPlayView.setProgress((float) current / total * 100);
        }
    }

    private boolean isAudioViewVisible() {
        return audioPlayView != null && audioPlayView.getVisibility()==View.VISIBLE;
    }
}
