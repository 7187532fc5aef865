/*
 * A frame showing a list of found notes, with a centred "nothing found" text layered over it.
 * setData hands the list to a NoteListAdapter and shows the text only for an empty, non-null list.
 * Tapping a note starts NoteDetailActivity with the local ids of every listed note plus the tapped
 * one, so the detail screen can move through the results.
 */
package com.valrevio.zzm.note;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrevio.kdtk.ormlite.UserNote;

import java.util.List;

/**
 * One page of note search results (by content or by tag); tapping a note opens the found notes
 * one by one from it.
 */
public class SearchPage extends FrameLayout implements NoteListAdapter.OnNoteListener {

    /**
     * Fallback book id, used only for notes that carry no book id of their own.
     */
    private final Long bookId;
    private final NoteListAdapter adapter;
    private final TextView emptyView;

    public SearchPage(Context context, Long bookId) {
        super(context);
        this.bookId = bookId;
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NoteListAdapter(context);
        adapter.setOnNoteListener(this);
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setText("没有找到相关笔记");
        emptyView.setTextColor(Color.parseColor("#999999"));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(GONE);
        addView(emptyView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The found notes; null clears the page (no search yet).
     */
    public void setData(List<UserNote> data) {
        adapter.setData(data);
        // Null hides the message as well, which tells "no search yet" apart from "searched,
        // nothing found".
        emptyView.setVisibility(data != null && data.isEmpty() ? VISIBLE : GONE);
    }

    @Override
    public void onNoteClick(UserNote note) {
        Intent intent = new Intent(getContext(), NoteDetailActivity.class);
        intent.putExtra("localIdList", adapter.getLocalIds());
        intent.putExtra("localId", note.getLocalId());
        // The note's own book id is preferred; the page's book id is used only when it is null.
        intent.putExtra("bookId", note.getBookId() != null ? note.getBookId() : bookId);
        getContext().startActivity(intent);
    }

    @Override
    public void onSelectChanged(int selected, int total) {
    }
}
