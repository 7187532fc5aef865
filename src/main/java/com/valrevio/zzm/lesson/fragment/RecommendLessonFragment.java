/*
 * Shows lessons in a ListView through LessonAdapter, taking them from the arguments when the
 * "lessonDTOs" key is present and otherwise asking LessonService for the current user's
 * recommendations. Both paths end in show, which replaces the adapter's contents and switches the
 * loading tip to hidden or empty; a failed request shows the tip's error instead. Tapping a row
 * opens that lesson's page with the source "recommend".
 */
package com.valrevio.zzm.lesson.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yt.ytdeep.client.dto.LessonDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.sdk.service.LessonService;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.zzm.lesson.view.RecommendLessonItem;

import java.util.List;

/**
 * The lessons recommended to the user, as the host hands them over in the arguments
 * ("lessonDTOs", a List of LessonDTO, view counts already filled in), or else as the server
 * recommends them (LessonService.recommends). A picked lesson opens its page.
 */
public class RecommendLessonFragment extends BaseFragment {

    private ListView listView;
    private LoadingDataTipsView loadingTips;
    private LessonAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_list;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.lv_lesson);
        loadingTips = (LoadingDataTipsView) rootView.findViewById(R.id.view_tip);
        adapter = new LessonAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the adapter's count have no lesson and are ignored.
                if (position < adapter.getCount()) {
                    ContentNavigator.openLessonDetail(getActivity(), adapter.getItem(position).getId(), "recommend");
                }
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        Bundle args = getArguments();
        // The key's presence alone decides the source: a key holding null still skips the request
        // and ends in the empty tip.
        if (args == null || !args.containsKey("lessonDTOs")) {
            loadRecommends();
            return;
        }
        show((List<LessonDTO>) args.getSerializable("lessonDTOs"));
    }

    private void loadRecommends() {
        LessonService service = BeanManager.getBean(LessonService.class);
        service.recommends(UserManager.getInstance().getUserInfo().getUserId(), null, null,
                new INetDataHandler<List<LessonDTO>>() {
                    @Override
                    public void bizSuccess(List<LessonDTO> lessons) {
                        // A response arriving after the fragment has left its activity is dropped,
                        // so no view of a detached fragment is touched.
                        if (getActivity() != null) {
                            show(lessons);
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<LessonDTO>> result, NetResponse<List<LessonDTO>> response) {
                        if (getActivity() != null) {
                            loadingTips.showError();
                        }
                        return false;
                    }
                });
    }

    private void show(List<LessonDTO> lessons) {
        // Clearing first makes each call replace the list rather than add to it; a null or empty
        // list leaves it empty under the empty tip.
        adapter.clear();
        if (lessons != null && !lessons.isEmpty()) {
            adapter.appendItems(lessons);
            loadingTips.hide();
        } else {
            loadingTips.showEmpty("暂无课程");
        }
    }

    private static class LessonAdapter extends BaseItemAdapter<LessonDTO> {

        @Override
        protected View createItemView(Context context) {
            return new RecommendLessonItem(context);
        }

        /**
         * The cast expects the row to be one made by createItemView.
         */
        @Override
        protected void bindItemView(int position, View view) {
            ((RecommendLessonItem) view).render(getItem(position));
        }
    }
}
