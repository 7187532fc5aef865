package com.valrevio.kdtk.fragment;

import android.text.TextUtils;
import android.view.View;

import com.valrevio.download.DownloadManager;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.FileSizeUtils;
import com.valrevio.service.BizCallback;
import com.valrevio.service.ResourceRepository;
import com.yt.ytdeep.client.dto.UserBookDetailDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The offline files of the signed-in user, one row per book (the book whose resources were
 * downloaded), newest first; above them, while downloads are not complete, a row that opens the
 * downloads in progress. Tapping a book opens its resources; deleting a book deletes all of its
 * downloaded resources. A book whose name was not kept with its downloads is named from its
 * detail (the kept copy, else the server) and the name is kept.
 */
public class OfflineFileFragment extends OfflineBaseFragment<OfflineFileFragment.OfflineBook> {

    /**
     * One book's offline resources.
     */
    public static class OfflineBook {
        public final Long bookId;
        public String name;
        public final List<ResourceIdentityEntity> identities = new ArrayList<ResourceIdentityEntity>();

        OfflineBook(Long bookId) {
            this.bookId = bookId;
        }

        /**
         * Bytes of the complete files.
         */
        long getCompleteSize() {
            long size = 0;
            for (ResourceIdentityEntity identity : identities) {
                ResourceTaskEntity task = identity.getResourceTaskEntity();
                if (ResourceTaskEntity.STATUS_COMPLETE.equals(task.getStatus()) && task.getTotalLength() != null) {
                    size += task.getTotalLength();
                }
            }
            return size;
        }
    }

    private final DownloadManager downloadManager = DownloadManager.getInstance();
    private final Set<Long> namesAsked = new HashSet<Long>();
    private View downloadingView;
    private OfflineRowHolder downloadingHolder;

    @Override
    protected void initViews() {
        super.initViews();
        downloadingView = View.inflate(getActivity(), R.layout.item_offline_file, null);
        downloadingHolder = new OfflineRowHolder();
        downloadingHolder.iconView = (android.widget.ImageView) downloadingView.findViewById(R.id.iv_icon);
        downloadingHolder.nameView = (android.widget.TextView) downloadingView.findViewById(R.id.tv_name);
        downloadingHolder.infoView = (android.widget.TextView) downloadingView.findViewById(R.id.tv_info);
        downloadingHolder.iconView.setImageResource(R.drawable.ic_offline_downloading);
        downloadingHolder.nameView.setText(R.string.offline_downloading_entry);
        downloadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null && !editing) {
                    delegate.startOfflineIngFragment();
                }
            }
        });
        // The entry is added before the adapter is set again, as a list takes headers only then on
        // old platforms.
        listView.setAdapter(null);
        listView.addHeaderView(downloadingView);
        listView.setAdapter(adapter);
    }

    private Long getUserId() {
        return UserManager.getInstance().getUserId();
    }

    @Override
    protected List<OfflineBook> loadItems() {
        Map<Long, OfflineBook> books = new LinkedHashMap<Long, OfflineBook>();
        List<ResourceIdentityEntity> identities = downloadManager.getOfflineIdentities(getUserId(), null, null);
        // Newest first: the identities come oldest first.
        for (int i = identities.size() - 1; i >= 0; i--) {
            ResourceIdentityEntity identity = identities.get(i);
            OfflineBook book = books.get(identity.getEntityId());
            if (book == null) {
                book = new OfflineBook(identity.getEntityId());
                books.put(identity.getEntityId(), book);
            }
            if (TextUtils.isEmpty(book.name) && !TextUtils.isEmpty(identity.getEntityName())) {
                book.name = identity.getEntityName();
            }
            book.identities.add(identity);
        }
        return new ArrayList<OfflineBook>(books.values());
    }

    @Override
    protected void setItems(List<OfflineBook> rows) {
        super.setItems(rows);
        renderDownloadingEntry();
    }

    @Override
    public void toggle() {
        super.toggle();
        renderDownloadingEntry();
    }

    private void renderDownloadingEntry() {
        if (downloadingView == null) {
            return;
        }
        int count = downloadManager.getOfflineBookResourceDownloadingCount(getUserId(), null);
        boolean show = count > 0 && !editing;
        downloadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        // A hidden header still takes its row's height unless its content is gone too.
        for (int i = 0; i < ((android.view.ViewGroup) downloadingView).getChildCount(); i++) {
            ((android.view.ViewGroup) downloadingView).getChildAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
        }
        downloadingView.findViewById(R.id.cb_select).setVisibility(View.GONE);
        downloadingView.findViewById(R.id.pb_progress).setVisibility(View.GONE);
        downloadingHolder.infoView.setText(getString(R.string.offline_downloading_count, count));
    }

    @Override
    protected Object keyOf(OfflineBook item) {
        return item.bookId == null ? "" : item.bookId;
    }

    @Override
    protected void deleteItems(List<OfflineBook> rows) {
        List<ResourceIdentityEntity> identities = new ArrayList<ResourceIdentityEntity>();
        for (OfflineBook book : rows) {
            identities.addAll(book.identities);
        }
        downloadManager.deleteResourceIdentities(identities);
    }

    @Override
    protected void onItemOpen(OfflineBook item) {
        if (delegate != null) {
            delegate.startBookDetailFragment(item.bookId, item.name);
        }
    }

    @Override
    protected void bindRow(OfflineBook book, OfflineRowHolder holder) {
        holder.iconView.setImageResource(R.drawable.ic_offline_book);
        holder.nameView.setText(book.name);
        holder.infoView.setText(getString(R.string.offline_book_files, book.identities.size(),
                FileSizeUtils.getFormatSize(book.getCompleteSize())));
        holder.progressBar.setVisibility(View.GONE);
        holder.stateView.setText("");
        if (TextUtils.isEmpty(book.name)) {
            askBookName(book.bookId);
        }
    }

    /**
     * Names a book from its detail, once per page; the name is kept with the book's downloads.
     */
    private void askBookName(final Long bookId) {
        if (bookId == null || bookId <= 0 || !namesAsked.add(bookId)) {
            return;
        }
        ResourceRepository.getInstance().getBookDetailById(bookId, true, new BizCallback<UserBookDetailDTO>() {
            @Override
            public void onBizLoading() {
            }

            @Override
            public void onBizSuccess(UserBookDetailDTO result) {
                if (result == null || result.getBookDTO() == null || TextUtils.isEmpty(result.getBookDTO().getName())) {
                    return;
                }
                downloadManager.updateEntityName(getUserId(), bookId, result.getBookDTO().getName());
                // a kept detail answers at once, while the row is being bound: the list reads its
                // rows again after that
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) {
                            initDatas();
                        }
                    }
                });
            }

            @Override
            public void onBizFailed(String errorMsg) {
            }
        });
    }

    @Override
    protected String getTitle() {
        return getStringSafe(R.string.title_offline_file);
    }

    @Override
    protected String getEmptyTip() {
        return getStringSafe(R.string.offline_empty_files);
    }
}
