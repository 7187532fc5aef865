/*
 * Adds downloads to the offline list page, with DownloadManager identities as rows keyed by their
 * id. Each row shows a name, icon, size, progress and a downloading, waiting or paused state.
 * While resumed, the page listens on EventBus and re-reads rows after task events, and it polls
 * once a second while any row downloads; onPause stops both. Tapping an incomplete row toggles its
 * download, with a mobile-network prompt before starting. A complete row opens in the video
 * player, the audio player or the PDF activity, by type. Subclasses supply loadItems and the empty
 * tip.
 */
package com.valrevio.kdtk.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.download.DownloadManager;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.AudioActivityLauncher;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.event.ResourceTaskEvent;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.FileSizeUtils;
import com.valrevio.kdtk.util.NetworkUtil;
import com.valrevio.kdtk.video.PlayItem;
import com.valrevio.kdtk.video.VideoPlayerLauncher;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the signed-in user's downloaded resources (DownloadManager's identities): each row
 * shows the resource, how much of it is downloaded and whether it is downloading, waiting or
 * paused. Tapping a complete row opens it (videos in the video player, audio in the audio player,
 * documents in the document viewer); tapping another row pauses or goes on with its download.
 * onAllStart and onAllPause do that for every row not yet complete. While something downloads the
 * rows are read again every second.
 */
public abstract class OfflineDownloadFragment extends OfflineBaseFragment<ResourceIdentityEntity> {

    /**
     * Delay between re-reads while a download is running.
     */
    private static final long REFRESH_INTERVAL_MS = 1000;

    protected final DownloadManager downloadManager = DownloadManager.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True between onResume and onPause; the refresher and the poll do their work only while it
     * holds.
     */
    private boolean resumed;

    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            // Skipped while editing so the rows are not rebuilt under the user; since no setItems
            // runs, polling stops until an event or a resume reads again.
            if (resumed && !editing) {
                initDatas();
            }
        }
    };

    @Override
    public void onResume() {
        // Set and registered before super.onResume, because its initDatas reaches setItems, which
        // schedules polling only if resumed is already true.
        resumed = true;
        EventBus.register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared together with removing the pending refresh, so no re-read runs on a paused page.
        resumed = false;
        EventBus.unregister(this);
        handler.removeCallbacks(refresher);
    }

    /**
     * A task changed its state (on a download thread): the rows are read again on the main thread.
     */
    public void onEvent(ResourceTaskEvent event) {
        // Removing first collapses a burst of events into one pending refresh, and post moves the
        // re-read onto the main looper.
        handler.removeCallbacks(refresher);
        handler.post(refresher);
    }

    @Override
    protected void setItems(List<ResourceIdentityEntity> rows) {
        super.setItems(rows);
        // At most one refresh is queued: each reading cancels the old one and schedules the next
        // only while some row still downloads.
        handler.removeCallbacks(refresher);
        if (resumed && hasRunningDownload()) {
            handler.postDelayed(refresher, REFRESH_INTERVAL_MS);
        }
    }

    private boolean hasRunningDownload() {
        for (ResourceIdentityEntity identity : items) {
            if (downloadManager.isDownloading(identity.getResId())) {
                return true;
            }
        }
        return false;
    }

    protected Long getUserId() {
        return UserManager.getInstance().getUserId();
    }

    @Override
    protected Object keyOf(ResourceIdentityEntity item) {
        // Rows are matched across readings by the identity id, so the selection survives re-reads
        // that build new entities.
        return item.getId();
    }

    @Override
    protected void deleteItems(List<ResourceIdentityEntity> rows) {
        downloadManager.deleteResourceIdentities(rows);
    }

    protected static boolean isComplete(ResourceIdentityEntity identity) {
        ResourceTaskEntity task = identity.getResourceTaskEntity();
        // A row without a task counts as not complete.
        return task != null && ResourceTaskEntity.STATUS_COMPLETE.equals(task.getStatus());
    }

    /**
     * Goes on with every download that is not complete; on the mobile network the user is asked
     * first.
     */
    public void onAllStart() {
        final List<ResourceIdentityEntity> pending = new ArrayList<ResourceIdentityEntity>();
        for (ResourceIdentityEntity identity : items) {
            // Only rows that are neither complete nor running, which are the ones shown as paused,
            // are collected.
            if (!isComplete(identity) && !downloadManager.isDownloading(identity.getResId())) {
                pending.add(identity);
            }
        }
        // With nothing to start, no network check or prompt appears.
        if (pending.isEmpty()) {
            return;
        }
        // The list is fixed before asking, so confirming starts exactly these rows even if the
        // page is re-read meanwhile.
        confirmNetwork(new Runnable() {
            @Override
            public void run() {
                for (ResourceIdentityEntity identity : pending) {
                    startDownload(identity);
                }
                initDatas();
            }
        });
    }

    /**
     * Pauses every download of the page.
     */
    public void onAllPause() {
        for (ResourceIdentityEntity identity : items) {
            // Only rows that DownloadManager reports as running are stopped; complete and paused
            // rows are left alone.
            if (downloadManager.isDownloading(identity.getResId())) {
                downloadManager.stopDownload(identity.getResId());
            }
        }
        initDatas();
    }

    private void startDownload(ResourceIdentityEntity identity) {
        ResourceTaskEntity task = identity.getResourceTaskEntity();
        if (task != null) {
            // The task gets the identity's section before it is handed over; a row without a task
            // is not started at all.
            task.setSectionId(identity.getSectionId());
            downloadManager.startDownload(task, null);
        }
    }

    /**
     * Runs action at once without a network or on WiFi (the download itself then tells), else after
     * the user agrees to download over the mobile network.
     */
    private void confirmNetwork(final Runnable action) {
        // Without a network only a toast shows, and the action never runs.
        if (!NetworkUtil.isNetworkConnected()) {
            CustomToast.showToast(getString(R.string.network_error_try_again_later));
            return;
        }
        if (NetworkUtil.isWifiConnected()) {
            action.run();
            return;
        }
        // On any other connection the action runs only from the dialog's click listener.
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), true);
        dialog.render(getString(R.string.download_tip_net_mobile));
        dialog.setLeftAndRightText(getString(R.string.cancel), getString(R.string.continue_download));
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                action.run();
            }
        });
        dialog.show();
    }

    @Override
    protected void onItemOpen(final ResourceIdentityEntity identity) {
        // An incomplete row acts as a pause/resume switch instead of opening.
        if (!isComplete(identity)) {
            if (downloadManager.isDownloading(identity.getResId())) {
                downloadManager.stopDownload(identity.getResId());
                initDatas();
            } else {
                confirmNetwork(new Runnable() {
                    @Override
                    public void run() {
                        startDownload(identity);
                        initDatas();
                    }
                });
            }
            return;
        }
        ResourceDTO resource = identity.getResourceDTO();
        ResourceTaskEntity task = identity.getResourceTaskEntity();
        // A complete row whose resource is missing, or whose file is gone from the local path,
        // only shows a toast; task is non-null here because isComplete required it.
        if (resource == null || task.getLocalPath() == null || !new File(task.getLocalPath()).isFile()) {
            CustomToast.showToast(getString(R.string.tip_offline_file_missing));
            return;
        }
        // The identity's own type wins over the resource's, and openVideos and openAudios use the
        // same rule to pick the other rows they play.
        Integer type = identity.getResType() != null ? identity.getResType() : resource.getType();
        if (ResourceDTO.RESOURCE_TYPE_VIDEO.equals(type)) {
            openVideos(identity);
        } else if (ResourceDTO.RESOURCE_TYPE_SOUND.equals(type)) {
            openAudios(identity);
        } else if (ResourceDTO.RESOURCE_TYPE_PDF.equals(type)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(task.getLocalPath())));
            // The PDF activity is named by a class string and gets the file both as intent data
            // and as the "local_path" extra.
            intent.setClassName(getActivity(), "com.valrevio.kdtk.activity.ValnevelPDFActivity");
            intent.putExtra("resourceDTO", resource);
            intent.putExtra("local_path", task.getLocalPath());
            startActivity(intent);
        } else {
            CustomToast.showToast(getString(R.string.tip_offline_cannot_open));
        }
    }

    /**
     * Plays the page's complete videos from the one tapped on, each from its file.
     */
    private void openVideos(ResourceIdentityEntity chosen) {
        List<PlayItem> playItems = new ArrayList<PlayItem>();
        // The chosen row passes the same filter, so position becomes its index among the complete
        // videos; e.g. as the third one, position is 2.
        int position = 0;
        for (ResourceIdentityEntity identity : items) {
            ResourceDTO resource = identity.getResourceDTO();
            if (resource == null || !isComplete(identity)
                    || !ResourceDTO.RESOURCE_TYPE_VIDEO.equals(identity.getResType() != null ? identity.getResType() : resource.getType())) {
                continue;
            }
            // Matched by reference, because chosen came from items.
            if (identity == chosen) {
                position = playItems.size();
            }
            PlayItem item = new PlayItem(resource);
            // Each item carries its task entity and the identity's stored length.
            item.setTaskEntity(identity.getResourceTaskEntity(), identity.getLength());
            playItems.add(item);
        }
        VideoPlayerLauncher.start(getActivity(), playItems, position, VideoPlayerLauncher.FROM_OFFLINE);
    }

    /**
     * Plays the page's complete audio from the one tapped on; the player plays downloaded files
     * from the device.
     */
    private void openAudios(ResourceIdentityEntity chosen) {
        List<ResourceDTO> resources = new ArrayList<ResourceDTO>();
        int position = 0;
        for (ResourceIdentityEntity identity : items) {
            ResourceDTO resource = identity.getResourceDTO();
            if (resource == null || !isComplete(identity)
                    || !ResourceDTO.RESOURCE_TYPE_SOUND.equals(identity.getResType() != null ? identity.getResType() : resource.getType())) {
                continue;
            }
            if (identity == chosen) {
                // As with videos, the index among the complete audio rows; e.g. the first one
                // gives 0.
                position = resources.size();
            }
            resources.add(resource);
        }
        AudioActivityLauncher launcher = new AudioActivityLauncher(getActivity());
        launcher.setResourcesToPlay(resources);
        launcher.setItemToPlay(position);
        launcher.launch();
    }

    @Override
    protected void bindRow(ResourceIdentityEntity identity, OfflineRowHolder holder) {
        ResourceDTO resource = identity.getResourceDTO();
        String name = identity.getResName();
        if (name == null && resource != null) {
            name = resource.getTitle();
        }
        holder.nameView.setText(name);
        holder.iconView.setImageResource(iconOf(identity.getResType()));

        ResourceTaskEntity task = identity.getResourceTaskEntity();
        // A missing task or missing length counts as 0 bytes.
        long done = task == null || task.getDownLength() == null ? 0 : task.getDownLength();
        // Uses the task's total when it is positive, else the identity's length, else 0; e.g. a
        // task total of null and an identity length of 5000 give 5000.
        long total = task != null && task.getTotalLength() != null && task.getTotalLength() > 0 ? task.getTotalLength()
                : identity.getLength() == null ? 0 : identity.getLength();
        if (isComplete(identity)) {
            // A complete row shows one size: the total when known, else the downloaded amount.
            holder.infoView.setText(FileSizeUtils.getFormatSize(total > 0 ? total : done));
            holder.progressBar.setVisibility(View.GONE);
            holder.stateView.setText("");
        } else {
            holder.infoView.setText(FileSizeUtils.getFormatSize(done) + "/"
                    + (total > 0 ? FileSizeUtils.getFormatSize(total) : "--"));
            holder.progressBar.setVisibility(View.VISIBLE);
            // Computed in long before the cast, so done*100 does not overflow int; e.g. 3,000,000
            // of 12,000,000 bytes gives 25. With no known total the bar stays at 0 and the text
            // reads done/--.
            holder.progressBar.setProgress(total > 0 ? (int) (done * 100 / total) : 0);
            holder.stateView.setText(stateOf(identity));
        }
    }

    private String stateOf(ResourceIdentityEntity identity) {
        if (downloadManager.isDownloading(identity.getResId())) {
            // A running row reads as downloading only when its task status is STATUS_DOWNLOAD, and
            // otherwise as waiting; a row that is not running reads as paused.
            return ResourceTaskEntity.STATUS_DOWNLOAD.equals(identity.getResourceTaskEntity().getStatus())
                    ? getStringSafe(R.string.offline_state_downloading) : getStringSafe(R.string.offline_state_waiting);
        }
        return getStringSafe(R.string.offline_state_paused);
    }

    /**
     * Any type other than video or sound, null included, gets the document icon.
     */
    protected static int iconOf(Integer resType) {
        if (ResourceDTO.RESOURCE_TYPE_VIDEO.equals(resType)) {
            return R.drawable.ic_offline_video;
        } else if (ResourceDTO.RESOURCE_TYPE_SOUND.equals(resType)) {
            return R.drawable.ic_offline_audio;
        }
        return R.drawable.ic_offline_doc;
    }
}
