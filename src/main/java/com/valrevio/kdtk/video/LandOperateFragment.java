/*
 * Builds a panel docked on the right edge of the screen, 280 dp wide and full height, with a row
 * of three operations above a scrollable list of the problems in PROBLEM_TIPS. newInstance stores
 * the favorite state and the share and download permissions as arguments, onStart shapes the
 * dialog's window, and onCreateView builds every view in code from those arguments. A tap on any
 * row first dismisses the panel and then, if a Delegate was set, reports the operation's view id
 * or the problem's index.
 */
package com.valrevio.kdtk.video;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.video.view.VideoLandOperateItem;

/**
 * The landscape player's "more" panel, on the right of the picture: favorite (or remove the
 * favorite), download and share the video, and the playing problems to report (their order is
 * PROBLEM_TIPS; the fifth, index 5, is "other", which asks for words). Each choice goes to the
 * Delegate and closes the panel.
 */
public class LandOperateFragment extends DialogFragment {

    /**
     * Keys of the arguments Bundle that newInstance writes and onCreateView reads; fragment
     * arguments outlive a re-created fragment, so the panel rebuilds with the same states.
     */
    private static final String ARG_COLLECT = "collect";
    private static final String ARG_SHARE = "share";
    private static final String ARG_DOWNLOAD = "download";

    /**
     * The problems offered, in the order of their indexes.
     */
    static final int[] PROBLEM_TIPS = {R.string.tip_video_cannot_play, R.string.tip_video_play_not_smooth,
            R.string.tip_video_no_picture, R.string.tip_video_picture_sound_out_of_sync,
            R.string.tip_video_poor_video_quality, R.string.tip_video_other};

    public interface Delegate {
        /**
         * An operation: its id is R.id.btn_favorite_Land, btn_download_land or btn_share_land.
         */
        void onItemClick(int id);

        /**
         * A problem, by its index in PROBLEM_TIPS.
         */
        void onItemProblemClick(int position);
    }

    /**
     * Kept only in memory: a fragment the system re-creates has none until setDelegate is called
     * again, and its taps then only close the panel.
     */
    private Delegate delegate;

    public static LandOperateFragment newInstance(boolean isCollect, Boolean canShare, boolean canDownload) {
        LandOperateFragment fragment = new LandOperateFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARG_COLLECT, isCollect);
        // A null canShare is stored as false, so an unknown share permission greys the share
        // button out.
        arguments.putBoolean(ARG_SHARE, Boolean.TRUE.equals(canShare));
        arguments.putBoolean(ARG_DOWNLOAD, canDownload);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No title row, so the panel's content fills the whole window; a touch outside the panel
        // cancels it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The transparent background lets the panel's own translucent black show, END gravity with
        // a 280 dp width and full height docks it on the right, and the fullscreen flag keeps the
        // status bar hidden over the landscape picture.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.END);
            window.setLayout(DensityUtil.dp2px(280), WindowManager.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments every flag reads false: download and share are greyed out, and
        // favorite shows its not-favorited icon and label.
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        LinearLayout panel = new LinearLayout(getActivity());
        panel.setOrientation(LinearLayout.VERTICAL);
        // Alpha 0xE6 is 230 of 255, black at about 90 % opacity, so the picture shows faintly
        // through.
        panel.setBackgroundColor(0xE6000000);
        int padding = DensityUtil.dp2px(16);
        panel.setPadding(padding, padding, padding, padding);

        LinearLayout operations = new LinearLayout(getActivity());
        operations.setOrientation(LinearLayout.HORIZONTAL);
        boolean collect = arguments.getBoolean(ARG_COLLECT);
        // Favorite is always enabled; collect only chooses between the pressed icon with the
        // remove label and the normal icon with the add label.
        addOperation(operations, R.id.btn_favorite_Land,
                collect ? R.drawable.ic_btn_favorite_pressed : R.drawable.ic_video_collect_normal,
                getString(collect ? R.string.video_favorite_remove : R.string.video_favorite), true);
        addOperation(operations, R.id.btn_download_land, R.drawable.ib_download_port,
                getString(R.string.video_download), arguments.getBoolean(ARG_DOWNLOAD));
        addOperation(operations, R.id.btn_share_land, R.drawable.ib_share_port,
                getString(R.string.video_share), arguments.getBoolean(ARG_SHARE));
        panel.addView(operations, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView problemTitle = new TextView(getActivity());
        problemTitle.setText(R.string.video_problem_title);
        problemTitle.setTextColor(0xFF999999);
        problemTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        problemTitle.setPadding(0, padding, 0, padding / 2);
        panel.addView(problemTitle);

        LinearLayout problems = new LinearLayout(getActivity());
        problems.setOrientation(LinearLayout.VERTICAL);
        // Rows follow PROBLEM_TIPS, so the index handed to onItemProblemClick points back into
        // that array; index is copied into a final local so each listener keeps its own row's
        // value.
        for (int i = 0; i < PROBLEM_TIPS.length; i++) {
            final int index = i;
            TextView problem = new TextView(getActivity());
            problem.setText(PROBLEM_TIPS[i]);
            problem.setTextColor(Color.WHITE);
            problem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            problem.setPadding(0, padding / 2, 0, padding / 2);
            problem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first closes the panel even without a delegate; the state-loss
                    // variant avoids the exception a plain dismiss throws once the activity's
                    // state has been saved.
                    dismissAllowingStateLoss();
                    if (delegate != null) {
                        delegate.onItemProblemClick(index);
                    }
                }
            });
            problems.addView(problem);
        }
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(problems);
        // Height 0 with weight 1 gives the scroll view whatever height is left under the
        // operations and the title, so a long list scrolls instead of running off the screen.
        panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return panel;
    }

    private void addOperation(LinearLayout parent, final int id, int icon, String label, boolean enabled) {
        VideoLandOperateItem item = new VideoLandOperateItem(getActivity());
        item.setId(id);
        item.render(icon, label);
        item.setEnabled(enabled);
        // A disabled item is also drawn at 30 % opacity, so it reads as unavailable.
        item.setAlpha(enabled ? 1f : 0.3f);
        item.setGravity(Gravity.CENTER);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                if (delegate != null) {
                    delegate.onItemClick(id);
                }
            }
        });
        // Width 0 with weight 1 for each of the three items splits the row into equal thirds.
        parent.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }
}
