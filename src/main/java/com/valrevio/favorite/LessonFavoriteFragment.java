/*
 * Shows lessons handed to newInstance as a checkable page of the favourites screen, built on
 * FavoriteFragment. newInstance stores a copy of the lessons in the arguments. setupList creates
 * the adapter, and initData refills that adapter from the arguments, so setupList has to run
 * before initData. favoriteAt turns a row into a lesson-kind FavoriteData, and removeItems drops
 * rows by position once they are taken out.
 */
package com.valrevio.favorite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.mediator.ContentNavigator;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.UserFavoriteDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A list of lessons (e.g. the ones the user bought, or the user's favourite lessons): cover, name
 * and teacher; a tap opens the lesson's page. As a page of the favourites, its lessons can be
 * checked and taken out of the favourites like the other favourites.
 */
public class LessonFavoriteFragment extends FavoriteFragment {

    static final String ARG_LESSONS = "lessons";

    private LessonAdapter adapter;

    public static LessonFavoriteFragment newInstance(List<LessonDTO> lessons) {
        LessonFavoriteFragment fragment = new LessonFavoriteFragment();
        Bundle args = new Bundle();
        // A null list is stored as an empty one, so the arguments always hold a list.
        args.putSerializable(ARG_LESSONS, lessons == null ? new ArrayList<LessonDTO>() : new ArrayList<LessonDTO>(lessons));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_favorite;
    }

    @Override
    protected void setupList() {
        adapter = new LessonAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void openItem(int position) {
        LessonDTO lesson = adapter.getItem(position);
        ContentNavigator.openLessonDetail(getActivity(), lesson.getId(), null);
    }

    @Override
    protected FavoriteData favoriteAt(int position) {
        LessonDTO lesson = adapter.getItem(position);
        // A lesson with no id is given id 0, so the unboxing of a null Long cannot throw here.
        return new FavoriteData(lesson.getId() == null ? 0L : lesson.getId(),
                UserFavoriteDTO.USERFAVORITE_TARGETTYPE_LESSON, lesson.getName());
    }

    @Override
    protected int getTotalCount() {
        // The adapter is null until setupList runs, so the count is 0 rather than a crash.
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected int getFavoriteType() {
        return UserFavoriteDTO.USERFAVORITE_TARGETTYPE_LESSON;
    }

    @Override
    protected void removeItems(Set<Integer> positions) {
        // Walks the copied positions from last to first. With positions in ascending order, e.g.
        // {1, 4}, row 4 goes before row 1, so removing it does not shift row 1.
        List<Integer> descending = new ArrayList<Integer>(positions);
        for (int i = descending.size() - 1; i >= 0; i--) {
            // The cast unboxes the Integer so an int position is passed.
            adapter.removeItem((int) descending.get(i));
        }
    }

    @Override
    protected void refreshList() {
        // Calls that come before setupList find no adapter and do nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        Bundle args = getArguments();
        List<LessonDTO> lessons = args == null ? null : (List<LessonDTO>) args.getSerializable(ARG_LESSONS);
        // Clearing before appending makes a repeated initData show each lesson once.
        adapter.clear();
        adapter.appendItems(lessons);
    }

    private class LessonAdapter extends BaseItemAdapter<LessonDTO> {

        @Override
        protected View createItemView(Context context) {
            return View.inflate(context, R.layout.item_lesson_favorite, null);
        }

        @Override
        protected void bindItemView(int position, View view) {
            LessonDTO lesson = getItem(position);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_check);
            // Visibility and checked state are set on every bind, from the fragment's edit mode
            // and its checked positions, not only when a row is first made.
            checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            checkBox.setChecked(isChecked(position));
            ((TextView) view.findViewById(R.id.tv_name)).setText(lesson.getName());
            TextView teacherView = (TextView) view.findViewById(R.id.tv_teacher);
            teacherView.setText(lesson.getTeacher());
            // An empty teacher hides the line instead of leaving a blank gap.
            teacherView.setVisibility(TextUtils.isEmpty(lesson.getTeacher()) ? View.GONE : View.VISIBLE);
            ImageView thumbView = (ImageView) view.findViewById(R.id.iv_thumb);
            Glide.with(view.getContext()).load(lesson.getThumbnails()).into(thumbView);
        }
    }
}
