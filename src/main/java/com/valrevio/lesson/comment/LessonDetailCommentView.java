/*
 * Shows a short comment list inside a lesson detail screen, with all-comments and write-comment
 * buttons and a LoadingDataTipsView that covers the loading, error and empty states. init inflates
 * the layout and wires up the adapter. Callers then use showLoading and later showComments, which
 * picks the state from the adapter's count. Clicks set on the view go to the two buttons, while
 * taps on the tips view go to the Listener's onRetry.
 */
package com.valrevio.lesson.comment;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.StatusesDTO;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseLinearView;
import com.valrevio.lesson.R;
import com.valrevio.mediator.FragmentTags;

import java.util.List;

public class LessonDetailCommentView extends BaseLinearView {

    public void setDelegate(Listener delegate) {
        this.delegate = delegate;
    }

    public interface Listener {
        void onRetry();
    }

    private ListView listView;
    private CommentAdapter adapter;
    private Button allCommentButton;
    private Button writeCommentButton;
    private LoadingDataTipsView loadingTips;

    /**
     * Optional: a tap on the tips view does nothing while this is null.
     */
    private Listener delegate;

    public LessonDetailCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LessonDetailCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LessonDetailCommentView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_lesson_detail_comment, this);

        listView = (ListView) findViewById(R.id.lv_comment);
        allCommentButton = (Button) findViewById(R.id.btn_all_comment);
        writeCommentButton = (Button) findViewById(R.id.btn_write_comment);
        loadingTips = (LoadingDataTipsView) findViewById(R.id.view_loading);
        adapter = new CommentAdapter();
        listView.setAdapter(adapter);
        loadingTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onRetry();
                }
            }
        });
        loadingTips.getEmptyTip().setTextColor(FragmentTags.getColor(R.color.color_66));
    }

    public void showLoading() {
        loadingTips.showLoading();
        View progressBar = loadingTips.getLoadDataProgress();
        // New params on each call give the progress view a fixed 29dp square, centred
        // horizontally, with 25dp above and 40dp below, the same margins the empty tip gets. The
        // centring rule only applies under a RelativeLayout parent.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-1, -2);
        progressParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int progressDimen = DensityUtil.dpToPx(29);
        progressParams.width = progressDimen;
        progressParams.height = progressDimen;
        progressParams.topMargin = DensityUtil.dpToPx(25);
        progressParams.bottomMargin = DensityUtil.dpToPx(40);
        progressBar.setLayoutParams(progressParams);
    }

    /**
     * Overridden so that a listener set on this view lands on both buttons instead of the view
     * itself. One listener serves both, so it has to tell them apart by the clicked view.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        allCommentButton.setOnClickListener(l);
        writeCommentButton.setOnClickListener(l);
    }

    public void showComments(List<StatusesDTO> comments, boolean isError) {
        // A null list keeps whatever the adapter held before, so the state below is judged from
        // the old data. For example, null with an empty adapter and isError true shows the error
        // state.
        if (comments != null) {
            adapter.setData(comments);
            adapter.notifyDataSetChanged();
        }
        if (adapter.getCount() == 0) {
            if (isError) {
                showError();
                allCommentButton.setVisibility(GONE);
            } else {
                allCommentButton.setVisibility(GONE);
                showEmptyTip(R.string.empty_comment);
            }
        } else {
            loadingTips.hide();
            allCommentButton.setVisibility(VISIBLE);
        }
    }

    private void showError() {
        loadingTips.showError();
        loadingTips.getIcon().setVisibility(GONE);
        // The tips layout is enabled in the error state here and disabled in the empty state by
        // showEmptyTip.
        loadingTips.getLayoutTips().setEnabled(true);
    }


    private void showEmptyTip(int tip) {
        TextView tips = loadingTips.getEmptyTip();
        tips.setTextColor(FragmentTags.getColor(R.color.color_66));
        LinearLayout layoutTips = loadingTips.getLayoutTips();
        loadingTips.showEmpty(tip);
        layoutTips.setPadding(0, 0, 0, 0);
        tips.setCompoundDrawablePadding(0);
        FragmentTags.setCompoundDrawables(tips, 0, 0, 0, 0);
        LinearLayout.LayoutParams tipsParams = (LinearLayout.LayoutParams) tips.getLayoutParams();
        tipsParams.topMargin = DensityUtil.dpToPx(25);
        tipsParams.bottomMargin = DensityUtil.dpToPx(40);
        tips.setLayoutParams(tipsParams);
        loadingTips.getLayoutTips().setEnabled(false);
    }

}
