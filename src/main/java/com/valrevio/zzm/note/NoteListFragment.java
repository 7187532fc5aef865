/*
 * Shows one page of a note list; each subclass covers one kind of note, and the host is the
 * NoteListActivity reached through getActivity. onCreate registers for events. onDestroy
 * unregisters and drops every load and delete still running. The first load runs in
 * onActivityCreated: the repository is queried on an io thread with the user, the host's book, the
 * stored order and the target type. showNotes then hands the result to the adapter on the main
 * thread. Any NoteEvent reloads the page, and this is how a batch delete shows, since each deleted
 * note posts an event. A page left with no notes leaves editing and asks the host to remove it.
 */
package com.valrevio.zzm.note;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBusUtil;
import com.valrevio.zzm.note.event.NoteEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * A page of the note list: the book's notes of one kind in the stored order. Editing ticks notes
 * to delete them together; tapping a note opens the notes one by one from it. The host is
 * NoteListActivity.
 */
public abstract class NoteListFragment extends Fragment implements NoteListAdapter.OnNoteListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Created in onCreateView and null before then; queryNote, showNotes and the edit and batch
     * methods check for that.
     */
    protected NoteListAdapter adapter;
    private final NoteRepository repository = new NoteRepositoryImpl();
    /**
     * Holds each load and delete so onDestroy can unsubscribe them, after which their results are
     * not delivered.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * What the notes are on (UserNoteDTO target types).
     */
    protected abstract Integer getTargetType();

    /**
     * The preference holding the chosen order (1 or 2).
     */
    protected abstract String getOrderKey();

    /**
     * The names of the orders, for the order menu (order 1 first).
     */
    public abstract String[] getOrderMenu();

    /**
     * Takes this page away from the host once it has no notes left.
     */
    protected abstract void removeFromHost(NoteListActivity host);

    /**
     * A subclass returns true to have the adapter add headings; it is read once, when the view is
     * built.
     */
    protected boolean isGrouped() {
        return false;
    }

    protected int getOrderType() {
        // ORDER_TIME is passed as the default value for a page with no stored choice.
        return new SharedPreferenceUtil(getActivity()).getVal(getOrderKey(), NoteManager.ORDER_TIME);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Events can arrive before the view exists; queryNote returns early while the adapter is
        // still null.
        EventBusUtil.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both children fill the frame, and the empty text is added last so it draws over the list
        // when shown.
        FrameLayout root = new FrameLayout(inflater.getContext());
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new NoteListAdapter(inflater.getContext());
        adapter.setGrouped(isGrouped());
        adapter.setOnNoteListener(this);
        recyclerView.setAdapter(adapter);
        root.addView(recyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(inflater.getContext());
        emptyView.setText("还没有笔记");
        emptyView.setTextColor(Color.parseColor("#999999"));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load, run once the activity exists, because the order preference and the
        // host's book both need it.
        queryNote();
    }

    /**
     * Any change of the notes reloads the page.
     */
    public void onEvent(NoteEvent event) {
        // The reload is posted to the UI thread whatever thread delivered the event, and a
        // detached page ignores the event.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    queryNote();
                }
            });
        }
    }

    private NoteListActivity host() {
        // Null when the page is detached or hosted by another activity; callers then skip the host
        // steps, and bookId returns null.
        return getActivity() instanceof NoteListActivity ? (NoteListActivity) getActivity() : null;
    }

    private Long bookId() {
        NoteListActivity host = host();
        return host == null ? null : host.getBookId();
    }

    /**
     * Loads the notes again in the stored order.
     */
    public void queryNote() {
        // The inputs are read on the main thread before the switch, so only the repository call
        // runs on io.
        if (adapter == null || getActivity() == null) {
            return;
        }
        final Long userId = UserManager.getInstance().getUserId();
        final Long bookId = bookId();
        final int order = getOrderType();
        final Integer targetType = getTargetType();
        Subscription subscription = Single.fromCallable(new Callable<List<UserNote>>() {
            @Override
            public List<UserNote> call() throws Exception {
                return repository.queryNotes(order, userId, bookId, targetType);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<List<UserNote>>() {
            @Override
            public void onSuccess(List<UserNote> notes) {
                // Runs on the main thread because of observeOn.
                showNotes(notes);
            }

            @Override
            public void onError(Throwable error) {
                // A failed load leaves the list showing what it had.
                CustomToast.showToast("笔记加载失败，请稍后再试");
            }
        });
        subscriptions.add(subscription);
    }

    private void showNotes(List<UserNote> notes) {
        if (adapter == null) {
            return;
        }
        // setData already reports the pruned ticks through onSelectChanged, and the edit bar is
        // set again below from the same values.
        adapter.setData(notes);
        emptyView.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
        NoteListActivity host = host();
        if (host != null && adapter.getModel() == NoteListAdapter.MODEL_EDIT) {
            host.updateEditBar(adapter.getSelectSet().size(), adapter.getNoteSize());
        }
        // An empty page leaves editing before it asks the host to remove it.
        if (notes.isEmpty() && host != null) {
            if (adapter.getModel() == NoteListAdapter.MODEL_EDIT) {
                host.switchUItoDefaultModel(adapter);
            }
            removeFromHost(host);
        }
    }

    /**
     * Enters or leaves editing (ticking notes for the batch actions).
     */
    public void toggleEditModel() {
        NoteListActivity host = host();
        if (adapter == null || host == null) {
            return;
        }
        // Entering sets the adapter's model and shows the host's edit bar with nothing ticked.
        // Leaving is handed to the host, together with the adapter.
        if (adapter.getModel() == NoteListAdapter.MODEL_DEFAULT) {
            adapter.setModel(NoteListAdapter.MODEL_EDIT);
            host.switchUItoEditModel();
            host.updateEditBar(0, adapter.getNoteSize());
        } else {
            host.switchUItoDefaultModel(adapter);
        }
    }

    /**
     * Ticks every note, or none when all are ticked.
     */
    public void batchSelect() {
        if (adapter != null) {
            // The adapter reports the new counts back through onSelectChanged.
            adapter.toggleSelectAll();
        }
    }

    /**
     * Deletes the ticked notes after the user confirms.
     */
    public void batchDelete() {
        if (adapter == null || getActivity() == null) {
            return;
        }
        // Copied now, so ticks changed while the dialog is open change neither what is deleted nor
        // the count the dialog shows.
        final List<Long> selected = new ArrayList<Long>(adapter.getSelectSet());
        if (selected.isEmpty()) {
            CustomToast.showToast("请选择要删除的笔记");
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage("确定删除选中的" + selected.size() + "条笔记？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNotes(selected);
                    }
                })
                .show();
    }

    private void deleteNotes(final List<Long> localIds) {
        // Read on the main thread, and each delete event carries it.
        final Long bookId = bookId();
        Subscription subscription = Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The whole batch runs on an io thread; NoteManager.deleteNotes returns how many
                // notes it found and deleted.
                return NoteManager.getInstance().deleteNotes(localIds);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<Integer>() {
            @Override
            public void onSuccess(Integer deleted) {
                NoteListActivity host = host();
                if (host != null && adapter != null) {
                    host.switchUItoDefaultModel(adapter);
                }
                // One event per requested id, whether the note was found or not; this page's
                // onEvent reloads on each.
                for (Long localId : localIds) {
                    EventBusUtil.postEvent(new NoteEvent(NoteEvent.TYPE_DELETE, localId, bookId, getTargetType()));
                }
                CustomToast.showToast("已删除" + deleted + "条笔记");
            }

            @Override
            public void onError(Throwable error) {
                CustomToast.showToast("删除失败，请稍后再试");
            }
        });
        subscriptions.add(subscription);
    }

    @Override
    public void onNoteClick(UserNote note) {
        Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
        // The full list in shown order goes along with the tapped id, so the detail screen can
        // move between notes in this order.
        intent.putExtra("localIdList", adapter.getLocalIds());
        intent.putExtra("localId", note.getLocalId());
        // Uses the note's own book when it has one and the host's book otherwise.
        intent.putExtra("bookId", note.getBookId() != null ? note.getBookId() : bookId());
        startActivity(intent);
    }

    @Override
    public void onSelectChanged(int selected, int total) {
        NoteListActivity host = host();
        // Counts are ignored outside editing, since setData reports them on every load.
        if (host != null && adapter != null && adapter.getModel() == NoteListAdapter.MODEL_EDIT) {
            host.updateEditBar(selected, total);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loads and deletes still running lose their callbacks here.
        subscriptions.unsubscribe();
        EventBusUtil.unregister(this);
    }
}
