package com.valrevio.favorite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.mediator.ContentNavigator;
import com.yt.ytdeep.client.dto.LessonDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of lessons (e.g. the ones the user bought): cover, name and teacher; a tap opens the
 * lesson's page.
 */
public class LessonFavoriteFragment extends BaseFragment {

    static final String ARG_LESSONS = "lessons";

    private ListView listView;
    private LessonAdapter adapter;

    public static LessonFavoriteFragment newInstance(List<LessonDTO> lessons) {
        LessonFavoriteFragment fragment = new LessonFavoriteFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LESSONS, lessons == null ? new ArrayList<LessonDTO>() : new ArrayList<LessonDTO>(lessons));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_favorite;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        adapter = new LessonAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LessonDTO lesson = (LessonDTO) parent.getItemAtPosition(position);
                ContentNavigator.openLessonDetail(getActivity(), lesson.getId(), null);
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        Bundle args = getArguments();
        List<LessonDTO> lessons = args == null ? null : (List<LessonDTO>) args.getSerializable(ARG_LESSONS);
        adapter.clear();
        adapter.appendItems(lessons);
    }

    private static class LessonAdapter extends BaseItemAdapter<LessonDTO> {

        @Override
        protected View createItemView(Context context) {
            return View.inflate(context, R.layout.item_lesson_favorite, null);
        }

        @Override
        protected void bindItemView(int position, View view) {
            LessonDTO lesson = getItem(position);
            ((TextView) view.findViewById(R.id.tv_name)).setText(lesson.getName());
            TextView teacherView = (TextView) view.findViewById(R.id.tv_teacher);
            teacherView.setText(lesson.getTeacher());
            teacherView.setVisibility(TextUtils.isEmpty(lesson.getTeacher()) ? View.GONE : View.VISIBLE);
            ImageView thumbView = (ImageView) view.findViewById(R.id.iv_thumb);
            Glide.with(view.getContext()).load(lesson.getThumbnails()).into(thumbView);
        }
    }
}
