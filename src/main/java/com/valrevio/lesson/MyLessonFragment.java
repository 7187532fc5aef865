/*
 * Lists the signed-in user's lessons from LessonService.list, first from cache in initData and
 * afresh from the network when the error tip is tapped. Each reply replaces the adapter's whole
 * content, and the loading tip shows loading, the list, an empty note or an error. A tap opens the
 * lesson's detail page tagged "my_lesson". A long press asks for confirmation, and the lesson
 * leaves the local list only after the server accepts the removal.
 */
package com.valrevio.lesson;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.service.ServiceLocator;
import com.valrevio.zzm.lesson.view.RecommendLessonItem;

import java.util.List;

/**
 * The lessons the signed-in user has joined or bought (LessonService.list). A picked lesson opens
 * its page; a long press offers to take the lesson off the list (LessonService.removeLesson).
 */
public class MyLessonFragment extends BaseFragment {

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
                // Positions at or past the adapter's count hold no lesson, so they open nothing.
                if (position < adapter.getCount()) {
                    ContentNavigator.openLessonDetail(getActivity(), adapter.getItem(position).getId(), "my_lesson");
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false for such a position leaves the press unhandled. Returning true
                // below consumes it, so the ordinary item click does not also fire.
                if (position >= adapter.getCount()) {
                    return false;
                }
                confirmRemove(adapter.getItem(position));
                return true;
            }
        });
        loadingTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the tip retry only after a network error, and then skip the cache so the
                // cached copy is not shown again.
                if (loadingTips.isNetworkError()) {
                    loadLessons(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        loadLessons(true);
    }

    private void loadLessons(boolean useCache) {
        loadingTips.showLoading();
        ServiceLocator.getInstance().getLessonService().list(UserManager.getInstance().getUserId(), useCache,
                new INetDataHandler<List<LessonDTO>>() {
                    @Override
                    public void bizSuccess(List<LessonDTO> lessons) {
                        // The reply can arrive after the fragment has left its activity or lost
                        // its views; it is dropped then.
                        if (rootView == null || !isAdded()) {
                            return;
                        }
                        // Clearing first makes a reload replace the list rather than append to it.
                        // A null or empty reply leaves it empty with the empty note.
                        adapter.clear();
                        if (lessons != null && !lessons.isEmpty()) {
                            adapter.appendItems(lessons);
                            loadingTips.hide();
                        } else {
                            loadingTips.showEmpty("你还没有加入课程");
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<LessonDTO>> result, NetResponse<List<LessonDTO>> response) {
                        // The error tip is shown only while no lessons are listed, so a failed
                        // reload keeps the lessons already shown.
                        if (rootView != null && isAdded() && adapter.getCount() == 0) {
                            loadingTips.showError();
                        }
                        return false;
                    }
                });
    }

    private void confirmRemove(final LessonDTO lesson) {
        new AlertDialog.Builder(getActivity())
                .setMessage("确定移除课程“" + lesson.getName() + "”？")
                .setNegativeButton("取消", null)
                .setPositiveButton("移除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeLesson(lesson);
                    }
                }).show();
    }

    /**
     * Removes the lesson on the server. The local list changes only in bizSuccess, so a failed
     * request leaves the lesson listed and shows nothing.
     */
    private void removeLesson(final LessonDTO lesson) {
        ServiceLocator.getInstance().getLessonService().removeLesson(lesson.getId(), new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType data) {
                if (rootView == null || !isAdded()) {
                    return;
                }
                adapter.removeItem(lesson);
                adapter.notifyDataSetChanged();
                // Removing the last lesson brings up the same empty note a fresh load with no
                // lessons shows.
                if (adapter.getCount() == 0) {
                    loadingTips.showEmpty("你还没有加入课程");
                }
                CustomToast.showToast("已移除");
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                return false;
            }
        });
    }

    private static class LessonAdapter extends BaseItemAdapter<LessonDTO> {

        /**
         * createItemView and bindItemView must agree on the item type, since binding casts each
         * recycled view to RecommendLessonItem.
         */
        @Override
        protected View createItemView(Context context) {
            return new RecommendLessonItem(context);
        }

        @Override
        protected void bindItemView(int position, View view) {
            ((RecommendLessonItem) view).render(getItem(position));
        }
    }
}
