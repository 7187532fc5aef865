/*
 * Lists the items the user answered wrong, opens one read-only with its resolution, and takes one
 * off the server's list after the user confirms. initData loads up to PAGE_SIZE mistakes in a
 * single request, keeps those that have an exam item id, and render numbers them. A confirmed
 * delete calls UserMistakeService.delItem, and only on success drops the entry locally and
 * re-renders. openItems is shared with FavoriteListFragment: it hands an exercise model and
 * display settings to ExerciseActivity through BeanManager, then starts that activity.
 */
package com.valrevio.zzm.lib.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.exam.activity.ExerciseActivity;
import com.valrevio.kdtk.exam.display.params.ExamDisplayParams;
import com.valrevio.kdtk.exam.model.ExerciseModel;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.sdk.service.UserMistakeService;
import com.yt.ytdeep.client.dto.UserMistakeDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The items the user answered wrong. A tap shows the item with its answer and resolution; a long
 * press offers to take it off the list.
 */
public class MistakeListFragment extends BaseFragment {

    /**
     * One request of this size stands for the whole list, so at most 999 mistakes are loaded.
     */
    static final int PAGE_SIZE = 999;

    private ListView listView;
    private TextView emptyView;
    private ArrayAdapter<String> adapter;
    private final List<UserMistakeDTO> mistakes = new ArrayList<UserMistakeDTO>();

    @Override
    protected int getLayoutId() {
        // Reuses the favourites layout, which supplies the list_view and tv_empty views looked up
        // below.
        return R.layout.fragment_favorite;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mistakes directly, because render builds the rows in the
                // same order.
                UserMistakeDTO mistake = mistakes.get(position);
                openItems(getActivity(), String.valueOf(mistake.getExamItemId()), "我的错题", mistake.getChannelId(),
                        ExerciseModel.EXERCISE_TYPE_FAVORITE);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(mistakes.get(position));
                // Returning true consumes the long press, so the ordinary click does not also open
                // the item.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        UserMistakeService service = BeanManager.getBean(UserMistakeService.class);
        service.queryList(1, PAGE_SIZE, new INetDataHandler<List<UserMistakeDTO>>() {
            @Override
            public void bizSuccess(List<UserMistakeDTO> list) {
                // A reply that arrives after the fragment has detached is dropped without touching
                // any views.
                if (getActivity() == null) {
                    return;
                }
                mistakes.clear();
                if (list != null) {
                    for (UserMistakeDTO mistake : list) {
                        // A mistake without an exam item id can neither be opened nor deleted, so
                        // it is left out.
                        if (mistake.getExamItemId() != null) {
                            mistakes.add(mistake);
                        }
                    }
                }
                render();
            }

            @Override
            public boolean bizFail(RPCResult<List<UserMistakeDTO>> result, NetResponse<List<UserMistakeDTO>> response) {
                if (getActivity() != null) {
                    emptyView.setText("加载失败，请稍后重试");
                    emptyView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    private void render() {
        adapter.clear();
        for (int i = 0; i < mistakes.size(); i++) {
            String title = mistakes.get(i).getTitle();
            // The row text is the 1-based position and the title, for example "2. " followed by
            // the title, with "" standing in for a null title.
            adapter.add((i + 1) + ". " + (title == null ? "" : title));
        }
        // The empty text is set on every render, replacing a failure text shown earlier.
        emptyView.setText("暂无错题");
        emptyView.setVisibility(mistakes.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmDelete(final UserMistakeDTO mistake) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), true);
        dialog.setMessage("从错题中移除这道题？");
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent. The local list changes only after
                // the server succeeds, so after a failure the list still matches the server.
                dialog.dismiss();
                UserMistakeService service = BeanManager.getBean(UserMistakeService.class);
                service.delItem(mistake.getExamItemId(), new INetDataHandler<BaseType>() {
                    @Override
                    public void bizSuccess(BaseType result) {
                        if (getActivity() != null) {
                            // Removes the entry captured when the dialog was opened, not a
                            // position, because rows may have moved since then.
                            mistakes.remove(mistake);
                            render();
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                        return false;
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Shows the items (ids joined with ",") to be read, with their answers and resolutions, not
     * done.
     */
    static void openItems(Activity activity, String itemIds, String title, Long channelId, int exerciseType) {
        // A detached fragment passes a null activity; in that case nothing is opened.
        if (activity == null) {
            return;
        }
        ExerciseModel exerciseModel = new ExerciseModel(0L, 0, exerciseType, title, itemIds);
        exerciseModel.setTitle(title);
        ExamDisplayParams display = new ExamDisplayParams();
        // The items can only be read: they cannot be answered or submitted, the resolution is
        // shown, and the user's earlier answer is hidden.
        display.setCanDoExam(false);
        display.setCanSubmitExam(false);
        display.setNeedResolution(true);
        display.setNeedShowUserAnswer(false);
        // The model and display settings travel through BeanManager under their PARAM_KEYs, not in
        // the intent, so they have to be added before startActivity.
        BeanManager.addParam(ExerciseModel.PARAM_KEY, exerciseModel);
        BeanManager.addParam(ExamDisplayParams.PARAM_KEY, display);
        Intent intent = new Intent(activity, ExerciseActivity.class);
        intent.putExtra("from", 4);
        // A null channel is sent as 0.
        intent.putExtra("channelId", channelId == null ? 0L : channelId.longValue());
        activity.startActivity(intent);
    }
}
