/*
 * Builds a video list row entirely in code: a text column (title over length) takes the width left
 * by a state label on the right, and render fills all three from a PlayItem, colouring the title
 * by whether the row is selected.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.video.PlayItem;
import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * A row of the player's portrait list: the video's title, its length and whether it is downloaded
 * or downloading; the playing video is drawn in the app's colour.
 */
public class ResourceItemView extends LinearLayout {

    private TextView titleView;
    private TextView infoView;
    private TextView stateView;

    public ResourceItemView(Context context) {
        super(context);
        initView(context);
    }

    public ResourceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dp2px(12);
        setPadding(padding, padding, padding, padding);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setMaxLines(2);
        texts.addView(titleView);
        infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        infoView.setTextColor(0xFF999999);
        texts.addView(infoView);
        // Width 0 with weight 1 gives the column only the space left after the state label, so a
        // long title wraps to its two lines instead of pushing the label out.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        stateView = new TextView(context);
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        stateView.setTextColor(0xFF999999);
        addView(stateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void render(PlayItem item, boolean selected) {
        ResourceDTO resource = item.getResourceDTO();
        // A PlayItem without a ResourceDTO shows an empty title and no length.
        titleView.setText(resource == null ? "" : resource.getTitle());
        titleView.setTextColor(selected ? UiUtils.getColor(R.color.app_main_color) : 0xFF333333);
        Long times = resource == null ? null : resource.getTimes();
        // A missing, zero or negative length leaves the line empty rather than showing a zero
        // time.
        infoView.setText(times == null || times <= 0 ? "" : UiUtils.length2Time(times));
        ResourceTaskEntity task = item.getTaskEntity();
        // A file on disk wins over any task; otherwise only a task with an id whose status is not
        // STATUS_COMPLETE counts as downloading, so a completed task whose file is gone shows
        // nothing.
        if (item.isExistFile()) {
            stateView.setText(R.string.video_item_downloaded);
        } else if (task != null && task.getId() != null && !ResourceTaskEntity.STATUS_COMPLETE.equals(task.getStatus())) {
            stateView.setText(R.string.video_item_downloading);
        } else {
            // Each branch sets the text, so rendering again on the same row clears an earlier
            // video's state.
            stateView.setText("");
        }
    }
}
