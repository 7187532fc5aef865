/*
 * Shows one note read only, in a view tree built in code: a grey line with time and page, a blue
 * line of tags, selectable text and a picture. The local id is read in onCreate. onCreateView
 * builds the views and calls loadNote, which queries NoteManager on an io thread and hands the
 * result to render on the main thread. An update event for the same local id loads the note again;
 * the event bus registration runs from onCreate to onDestroy. A missing note becomes an empty
 * UserNote, which render shows as deleted.
 */
package com.valrevio.zzm.note;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.kdtk.util.EventBusUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.note.event.NoteEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One note, read only: its time and page, text, tags and picture. The note is the one whose local
 * id the arguments hold ("localId"); it is shown again when it changes.
 */
public class NoteViewFragment extends Fragment {

    /**
     * This shared formatter is used only from render, which runs on the main thread through
     * observeOn.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * Stays null when the arguments lack "localId"; the query is then made with null.
     */
    private Long localId;
    private TextView infoView;
    private TextView contentView;
    private TextView tagsView;
    private ImageView imageView;
    /**
     * The running load, kept so that a newer load or onDestroy can unsubscribe it.
     */
    private Subscription loading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("localId")) {
            localId = getArguments().getLong("localId");
        }
        // Registering here rather than with the view means events can arrive before onCreateView;
        // render then returns early because contentView is still null.
        EventBusUtil.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        int padding = UiUtils.d2p(16);
        page.setPadding(padding, padding, padding, padding);
        scroll.addView(page);
        infoView = new TextView(inflater.getContext());
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        infoView.setTextColor(Color.parseColor("#999999"));
        page.addView(infoView);
        tagsView = new TextView(inflater.getContext());
        tagsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tagsView.setTextColor(Color.parseColor("#3ca6fe"));
        tagsView.setPadding(0, UiUtils.d2p(8), 0, 0);
        page.addView(tagsView);
        contentView = new TextView(inflater.getContext());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setTextColor(Color.parseColor("#222222"));
        contentView.setLineSpacing(UiUtils.d2p(4), 1f);
        contentView.setTextIsSelectable(true);
        contentView.setPadding(0, UiUtils.d2p(12), 0, 0);
        page.addView(contentView);
        imageView = new ImageView(inflater.getContext());
        imageView.setAdjustViewBounds(true);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.topMargin = UiUtils.d2p(12);
        page.addView(imageView, imageParams);
        // Each new view tree loads the note afresh, so the view never shows stale fields from an
        // earlier tree.
        loadNote();
        return scroll;
    }

    public void onEvent(NoteEvent event) {
        // Only an update of this very note counts, and only while the fragment has an activity to
        // post to.
        if (event.getType() == NoteEvent.TYPE_UPDATE && localId != null && localId.equals(event.getLocalId())
                && getActivity() != null) {
            // runOnUiThread runs at once on the main thread and posts otherwise, so loadNote
            // always starts from the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadNote();
                }
            });
        }
    }

    private void loadNote() {
        // Cancelling the earlier load keeps a slower, older result from overwriting a newer one.
        if (loading != null) {
            loading.unsubscribe();
        }
        loading = Single.fromCallable(new Callable<UserNote>() {
            @Override
            public UserNote call() throws Exception {
                UserNote note = NoteManager.getInstance().queryNoteByLocalId(localId);
                // The empty note stands for "not found": its local id is null, which render shows
                // as deleted.
                return note != null ? note : new UserNote();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<UserNote>() {
            @Override
            public void onSuccess(UserNote note) {
                render(note);
            }

            // Errors are dropped, so the views keep whatever they showed before.
            @Override
            public void onError(Throwable error) {
            }
        });
    }

    private void render(UserNote note) {
        // Guards the case where an event loaded the note before onCreateView had built the views.
        if (contentView == null) {
            return;
        }
        // A note without a local id is shown as deleted: the info line is cleared, the tags are
        // hidden and the picture is released.
        if (note.getLocalId() == null) {
            infoView.setText("");
            contentView.setText("这条笔记已删除");
            tagsView.setVisibility(View.GONE);
            clearBitmap();
            return;
        }
        StringBuilder info = new StringBuilder();
        // The modified time wins over the creation time. For example, created at 1000 and modified
        // at 2000 shows 2000; if both are null, no time is shown.
        Long time = note.getGmtModified() != null ? note.getGmtModified() : note.getGmtCreate();
        if (time != null) {
            info.append(TIME.format(new Date(time)));
        }
        if (note.getPageNo() != null) {
            // Adds the page after two spaces, for a page number of 12 giving the time followed by
            // "  第12页".
            info.append("  第").append(note.getPageNo()).append("页");
        }
        infoView.setText(info.toString());
        contentView.setText(note.getTxtcontent());
        if (note.getTags() != null && !note.getTags().isEmpty()) {
            tagsView.setVisibility(View.VISIBLE);
            // Tags [a, b] show as "#a  #b"; the first "#" is added here and the rest by the
            // separator.
            tagsView.setText("#" + TextUtils.join("  #", note.getTags()));
        } else {
            tagsView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(note.getImgs())) {
            imageView.setVisibility(View.VISIBLE);
            // getImgs is used directly as Glide's load source.
            Glide.with(this).load(note.getImgs()).into(imageView);
        } else {
            clearBitmap();
        }
    }

    /**
     * Lets the picture go (the page is being dropped).
     */
    public void clearBitmap() {
        // The image view is null until onCreateView has run.
        if (imageView != null) {
            // Clearing cancels any pending Glide load, so it cannot set the picture again after it
            // has been hidden.
            Glide.clear(imageView);
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps a pending result from reaching render after destruction.
        if (loading != null) {
            loading.unsubscribe();
        }
        EventBusUtil.unregister(this);
    }
}
