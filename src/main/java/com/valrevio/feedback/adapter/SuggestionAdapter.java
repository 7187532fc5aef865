/*
 * Keeps a conversation's messages in one list. Callers grow it with addSuggestion or
 * addSuggestionList, replace an entry with updateSuggestion, or reach it directly through
 * getSuggestions. getView builds each row in code through Row, choosing the bubble side from
 * isOwnMessage, which also drives getItemViewType so that a recycled row is only reused on the
 * same side. Each bind decides the time line against the previous message, shows text or a picture
 * with its upload state, and shows a sender name only on the other side's messages. A tap on a
 * failed upload marks the message as uploading, redraws, and hands the message to
 * OnReUploadListener.
 */
package com.valrevio.feedback.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.feedback.view.ImageUploadStateView;
import com.valrevio.kdtk.ormlite.UserSuggestion;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.ImageLoader;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The messages of a feedback conversation, as chat bubbles: the viewer's own on the right, the
 * other side's on the left. Whose they are follows the viewer's role: a user's own messages are
 * those the user sent, customer service's own are its replies. A picture message shows the
 * picture; one whose upload failed offers to upload it again (OnReUploadListener). A time line
 * heads a message sent more than five minutes after the one before.
 */
public class SuggestionAdapter extends BaseAdapter {

    /**
     * UserSuggestion upload states: uploading; done (the default of a message); anything else
     * failed.
     */
    public static final int UPLOAD_STATE_UPLOADING = 0;
    public static final int UPLOAD_STATE_DONE = 1;

    /**
     * Five minutes in milliseconds, the unit that new Date(time) in getView takes create times to
     * be in.
     */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    /**
     * Told when the user taps a failed picture to upload it again.
     */
    public interface OnReUploadListener {
        /**
         * The position is the one the row had when it was bound.
         */
        void onClick(UserSuggestion model, int position);
    }

    private final Context context;
    /**
     * Only USERSUGGESTION_ROLE_CSUSER makes the viewer customer service; any other value, null
     * included, puts the viewer on the user side.
     */
    private final Integer role;
    private final List<UserSuggestion> suggestions = new ArrayList<UserSuggestion>();
    private OnReUploadListener reUploadListener;

    public SuggestionAdapter(Context context, Integer role) {
        this.context = context;
        this.role = role;
    }

    public void setOnClickReUploadListener(OnReUploadListener listener) {
        this.reUploadListener = listener;
    }

    public void addSuggestion(UserSuggestion suggestion) {
        // A null message is ignored and causes no redraw.
        if (suggestion != null) {
            suggestions.add(suggestion);
            notifyDataSetChanged();
        }
    }

    public void addSuggestionList(List<UserSuggestion> list) {
        // A null or empty list is ignored and causes no redraw.
        if (list != null && !list.isEmpty()) {
            suggestions.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Puts a message in place of the one at the position (e.g. a picture once uploaded).
     */
    public void updateSuggestion(int position, UserSuggestion suggestion) {
        // An out-of-range position is ignored without an error.
        if (position >= 0 && position < suggestions.size()) {
            suggestions.set(position, suggestion);
            notifyDataSetChanged();
        }
    }

    public List<UserSuggestion> getSuggestions() {
        // Returns the adapter's own list, so a caller that changes it has to call
        // notifyDataSetChanged itself.
        return suggestions;
    }

    /**
     * Whether the message is the viewer's own.
     */
    public boolean isOwnMessage(UserSuggestion suggestion) {
        // A message with reply CSREPLY came from customer service. For example, a customer-service
        // viewer owns the CSREPLY messages, and a user viewer owns all the others, including those
        // with a null reply.
        boolean reply = UserSuggestionDTO.USERSUGGESTION_REPLY_CSREPLY.equals(suggestion.getReply());
        return UserSuggestionDTO.USERSUGGESTION_ROLE_CSUSER.equals(role) ? reply : !reply;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public UserSuggestion getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is the other side's messages and type 1 is the viewer's own, matching
        // getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isOwnMessage(getItem(position)) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UserSuggestion suggestion = getItem(position);
        boolean own = isOwnMessage(suggestion);
        Row row;
        // ListView recycles only within a view type, so a convertView here was built for the same
        // side and its Row can be reused.
        if (convertView == null) {
            row = new Row(own);
            convertView = row.root;
            convertView.setTag(row);
        } else {
            row = (Row) convertView.getTag();
        }
        // the time line
        Long time = suggestion.getCreateTime();
        Long before = position > 0 ? getItem(position - 1).getCreateTime() : null;
        // The line shows for the first message, after a message with no time, or after a gap over
        // five minutes. For example, 10:00 then 10:06 differ by 360000 ms, which is over 300000,
        // so the line shows, while 10:04 would not. A message with no time of its own never shows
        // one.
        if (time != null && (before == null || time - before > TIME_GAP)) {
            row.timeView.setVisibility(View.VISIBLE);
            row.timeView.setText(DateFormat.format("yyyy-MM-dd HH:mm", new Date(time)));
        } else {
            row.timeView.setVisibility(View.GONE);
        }
        boolean picture = UserSuggestionDTO.USERSUGGESTION_CONTENTTYPE_IMG.equals(suggestion.getContentType());
        if (picture) {
            row.textView.setVisibility(View.GONE);
            row.pictureLayout.setVisibility(View.VISIBLE);
            String content = suggestion.getContent();
            if (!TextUtils.isEmpty(content)) {
                if (content.startsWith("/")) {
                    ImageLoader.loadImage(context, "file://" + content, row.pictureView);
                } else {
                    ImageLoader.loadImage(context, content, row.pictureView);
                }
            }
            int state = suggestion.getUploadState();
            if (state == UPLOAD_STATE_DONE) {
                row.uploadStateView.setVisibility(View.GONE);
            } else if (state == UPLOAD_STATE_UPLOADING) {
                row.uploadStateView.setVisibility(View.VISIBLE);
                row.uploadStateView.setUploadProgress(suggestion.getUploadProgress());
            } else {
                // Any state other than uploading or done counts as failed.
                row.uploadStateView.setVisibility(View.VISIBLE);
                // The failure view takes the picture's own width and height when they are known,
                // otherwise 120 dp for each side that is missing.
                int side = DensityUtil.dp2px(context.getResources(), 120);
                row.uploadStateView.showUploadFail(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reUploadListener != null) {
                            // The state is set and the row redrawn before the listener runs, so
                            // progress shows at once instead of the failure. With no listener set,
                            // the tap does nothing.
                            suggestion.setUploadState(UPLOAD_STATE_UPLOADING);
                            notifyDataSetChanged();
                            reUploadListener.onClick(suggestion, position);
                        }
                    }
                }, suggestion.getImageWidth() > 0 ? suggestion.getImageWidth() : side,
                        suggestion.getImageHeight() > 0 ? suggestion.getImageHeight() : side);
            }
        } else {
            row.pictureLayout.setVisibility(View.GONE);
            row.textView.setVisibility(View.VISIBLE);
            row.textView.setText(suggestion.getContent());
        }
        // Names appear only on the other side's messages, and only when a reply name is present.
        if (!own && !TextUtils.isEmpty(suggestion.getReplyUname())) {
            row.nameView.setVisibility(View.VISIBLE);
            row.nameView.setText(suggestion.getReplyUname());
        } else {
            row.nameView.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class Row {
        final LinearLayout root;
        final TextView timeView;
        final TextView nameView;
        final TextView textView;
        final FrameLayout pictureLayout;
        final ImageView pictureView;
        final ImageUploadStateView uploadStateView;

        Row(boolean own) {
            int pad = dp(10);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // Vertical padding is half the horizontal padding, so consecutive messages sit closer
            // together.
            root.setPadding(pad, pad / 2, pad, pad / 2);
            root.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));

            timeView = new TextView(context);
            timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            timeView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            timeView.setGravity(Gravity.CENTER);
            root.addView(timeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // The side is fixed when the row is built, which is why own and other messages need
            // separate view types.
            int side = own ? Gravity.RIGHT : Gravity.LEFT;
            nameView = new TextView(context);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            nameView.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            nameParams.gravity = side;
            root.addView(nameView, nameParams);

            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(own ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
            textView.setPadding(pad, pad, pad, pad);
            // A bubble is at most three quarters of the screen width, e.g. 810 px on a 1080 px
            // screen.
            textView.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 3 / 4);
            GradientDrawable bubble = new GradientDrawable();
            bubble.setCornerRadius(dp(8));
            // Rounded 8 dp bubble: blue with white text for own messages, white with dark text for
            // the other side.
            bubble.setColor(own ? Color.rgb(0x1e, 0x90, 0xff) : Color.WHITE);
            textView.setBackgroundDrawable(bubble);
            // Lets the reader select and copy a message's text.
            textView.setTextIsSelectable(true);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.gravity = side;
            root.addView(textView, textParams);

            pictureLayout = new FrameLayout(context);
            pictureView = new ImageView(context);
            pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The picture and the upload-state view share the same 120 dp box in the FrameLayout,
            // so the state view lies over the picture.
            pictureLayout.addView(pictureView, new FrameLayout.LayoutParams(dp(120), dp(120)));
            uploadStateView = new ImageUploadStateView(context);
            pictureLayout.addView(uploadStateView, new FrameLayout.LayoutParams(dp(120), dp(120)));
            LinearLayout.LayoutParams pictureParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            pictureParams.gravity = side;
            root.addView(pictureLayout, pictureParams);
        }
    }

    private int dp(int value) {
        // Converts dp to pixels with the adapter's context resources.
        return DensityUtil.dp2px(context.getResources(), value);
    }
}
