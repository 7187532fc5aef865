/*
 * Builds one flat row list from the lesson's chapters and their resources, lets a ListView show
 * chapter headers and resource rows, and decides per tap whether a resource opens or leads to
 * buying. The lesson and buy state come from the arguments in initData, and later from refresh and
 * renderBuyState called by the pager adapter. canOpen reads both fields, so locks are redrawn
 * whenever either changes. Taps and getNextPlayVideoResource share currentVideo, which marks the
 * playing video in blue and is where the next-video search starts. Without a delegate, a locked
 * tap does nothing and a video tap only marks the row.
 */
package com.valrevio.zzm.lesson.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.PdfPreviewer;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.model.LessonParam;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.lesson.adapter.LessonPagerAdapter;
import com.valrevio.zzm.lesson.audio.LessonAudioLauncher;
import com.valrevio.zzm.live.LiveUtils;
import com.valrevio.zzm.live.view.LiveStatusView;
import com.yt.ytdeep.client.dto.LessonCatalogDTO;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue tab of a lesson's page: its chapters, each followed by its resources. A resource
 * of a free lesson, a free resource, or any resource once the lesson is bought, opens on a tap: a
 * video plays in the page's video window (through CatalogListener.onClickResource), an audio in the
 * lesson audio player, a document in the PDF viewer, a live in the live's page. Other resources are
 * drawn locked and a tap on one leads to buying the lesson (CatalogListener.toPayLesson); while the
 * buy state is not known yet the page is asked to look it up (CatalogListener.isBought).
 * <p>
 * Arguments: the lesson's page extras, "lessonDTO" and "BUY_STATE" (1 bought, -1 not bought, -2
 * looking it up, -3 unknown).
 */
public class CatalogFragment extends BaseFragment implements LessonPagerAdapter.LessonPage,
        AdapterView.OnItemClickListener {

    /**
     * The key of the buy state in the arguments and extras. Any value other than these three, such
     * as -1, counts as not bought, so a locked tap calls toPayLesson.
     */
    static final String BUY_STATE_KEY = "BUY_STATE";
    static final int STATE_UNKNOWN = -3;
    static final int STATE_BUYING = -2;
    static final int STATE_BOUGHT = 1;

    /**
     * The lesson's page: plays videos and leads to buying.
     */
    public interface CatalogListener {
        /** A resource that can be opened was tapped (videos are played by the page). */
        void onClickResource(ResourceDTO resourceDTO);

        /** A resource that needs the lesson bought was tapped. */
        void toPayLesson();

        /** The buy state is wanted (it is not known yet). */
        void isBought();
    }

    private CatalogListener delegate;
    private ListView listView;
    private TextView emptyView;
    private final CatalogAdapter adapter = new CatalogAdapter();

    private LessonDTO lessonDTO;
    /**
     * Starts unknown, so until a state arrives a tap on a locked resource asks the page to look
     * the state up.
     */
    private int buyState = STATE_UNKNOWN;
    /** The video last opened, for getNextPlayVideoResource. */
    private ResourceDTO currentVideo;

    /**
     * The delegate set here is a plain field and is not restored when the system recreates the
     * fragment; LessonPagerAdapter sets it again in instantiateItem.
     */
    public static CatalogFragment newInstance(Bundle extras, CatalogListener listener) {
        CatalogFragment fragment = new CatalogFragment();
        fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
        fragment.setDelegate(listener);
        return fragment;
    }

    public void setDelegate(CatalogListener delegate) {
        this.delegate = delegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_catalog;
    }

    @Override
    protected void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_catalog);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty_catalog);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        if (args != null) {
            // The whole bundle goes in as extras, so BUY_STATE is read from it too; a missing
            // lessonDTO keeps the current lesson.
            refresh((LessonDTO) args.getSerializable("lessonDTO"), args);
        } else {
            // With no arguments the catalogue is drawn from whatever lesson is already set, and
            // with none it shows the empty view.
            render();
        }
    }

    // ---- LessonPage ----

    @Override
    public void refresh(LessonDTO lesson, Bundle extras) {
        // A null lesson keeps the one already shown, so a refresh that carries only a new buy
        // state does not clear the catalogue.
        if (lesson != null) {
            lessonDTO = lesson;
        }
        // Without the key the stored buy state is kept.
        if (extras != null && extras.containsKey(BUY_STATE_KEY)) {
            buyState = extras.getInt(BUY_STATE_KEY, buyState);
        }
        render();
    }

    @Override
    public void renderBuyState(int state) {
        buyState = state;
        // Only the locks depend on the buy state, so the rows are redrawn without being rebuilt.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    /**
     * The video after the one last opened, in catalogue order, that can be played; null when there
     * is none.
     */
    public ResourceDTO getNextPlayVideoResource() {
        List<ResourceDTO> resources = allResources();
        // The search starts after the last opened video, or at the first resource when none was
        // opened or it is no longer listed, because indexOf gives -1. For example, with rows doc,
        // video A (current), audio, locked video B and free video C, it returns C.
        int start = currentVideo == null ? -1 : indexOf(resources, currentVideo);
        for (int i = start + 1; i < resources.size(); i++) {
            ResourceDTO resource = resources.get(i);
            // Locked videos are skipped, so the result is the next video the user can actually
            // play.
            if (ResourceDTO.RESOURCE_TYPE_VIDEO.equals(resource.getType()) && canOpen(resource)) {
                // The returned video becomes current, so repeated calls walk forward through the
                // catalogue.
                currentVideo = resource;
                adapter.notifyDataSetChanged();
                return resource;
            }
        }
        return null;
    }

    // ---- taps ----

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        // Chapter rows are disabled by the adapter; the type check guards against them anyway.
        if (!(item instanceof ResourceDTO)) {
            return;
        }
        ResourceDTO resource = (ResourceDTO) item;
        if (!canOpen(resource)) {
            if (delegate == null) {
                return;
            }
            // Unknown state: the page is asked to look it up and the user is told. While the
            // lookup runs (STATE_BUYING), only the message shows, so this tap starts no further
            // lookup.
            if (buyState == STATE_UNKNOWN) {
                delegate.isBought();
                CustomToast.showToast(R.string.lesson_checking_buy_state);
            } else if (buyState == STATE_BUYING) {
                CustomToast.showToast(R.string.lesson_checking_buy_state);
            } else {
                delegate.toPayLesson();
            }
            return;
        }
        // Lives open their own page and return early, so the delegate is not told about them.
        if (LiveUtils.isLiveResource(lessonDTO, resource)) {
            FeedbackNavigator.toLiveDetailActivity(getActivity(), resource.getFkId(), new LessonParam(lessonDTO),
                    resource);
            return;
        }
        // The delegate hears every openable non-live tap, including audio and documents, before
        // the type-specific handling below.
        if (delegate != null) {
            delegate.onClickResource(resource);
        }
        Integer type = resource.getType();
        if (ResourceDTO.RESOURCE_TYPE_VIDEO.equals(type)) {
            // Marked as current so its title turns blue and the next video is searched for after
            // it.
            currentVideo = resource;
            adapter.notifyDataSetChanged();
        } else if (ResourceDTO.RESOURCE_TYPE_SOUND.equals(type)) {
            LessonAudioLauncher launcher = new LessonAudioLauncher(getActivity());
            launcher.setResourcesToPlay(resource, lessonDTO == null ? null : lessonDTO.getId());
            launcher.launch();
        } else if (ResourceDTO.RESOURCE_TYPE_PDF.equals(type)) {
            // The content is preferred, and the attachment is used only when the content is empty.
            String address = TextUtils.isEmpty(resource.getContent()) ? resource.getAttachment() : resource.getContent();
            if (TextUtils.isEmpty(address)) {
                CustomToast.showToast(R.string.resource_no_address);
            } else {
                new PdfPreviewer(getActivity()).show(resource.getTitle(), address, String.valueOf(resource.getId()));
            }
        } else {
            CustomToast.showToast(R.string.resource_type_unsupported);
        }
    }

    // ---- what is shown ----

    /**
     * A resource opens when the lesson is free, the resource is free, or the lesson is bought.
     */
    private boolean canOpen(ResourceDTO resource) {
        // A bought lesson opens everything, lives included.
        if (buyState == STATE_BOUGHT) {
            return true;
        }
        // Lives follow their own free rule and ignore the lesson's and the resource's auth types.
        if (LiveUtils.isLiveResource(lessonDTO, resource)) {
            return LiveUtils.isFreeLive(lessonDTO, resource);
        }
        // A lesson with no auth type, or no lesson loaded yet, counts as free; otherwise either
        // the lesson or this resource must be free.
        Integer lessonAuth = lessonDTO == null ? null : lessonDTO.getAuthType();
        return lessonAuth == null || LessonDTO.LESSON_AUTHTYPE_FREE.equals(lessonAuth)
                || LessonDTO.LESSON_AUTHTYPE_FREE.equals(resource.getAuthType());
    }

    private void render() {
        // Chapter headers are followed by their resources in one list. For example, chapters A[r1,
        // r2] and B[] give the rows A, r1, r2, B; null chapters and null resources are dropped.
        List<Object> rows = new ArrayList<Object>();
        if (lessonDTO != null && lessonDTO.getChapters() != null) {
            for (LessonCatalogDTO chapter : lessonDTO.getChapters()) {
                if (chapter == null) {
                    continue;
                }
                rows.add(chapter);
                if (chapter.getResources() != null) {
                    for (ResourceDTO resource : chapter.getResources()) {
                        if (resource != null) {
                            rows.add(resource);
                        }
                    }
                }
            }
        }
        adapter.setRows(rows);
        // Guarded so that a refresh run before initViews only updates the rows.
        if (emptyView != null) {
            emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private List<ResourceDTO> allResources() {
        List<ResourceDTO> resources = new ArrayList<ResourceDTO>();
        // Reads the adapter's current rows, so the order is catalogue order and only resources
        // that are drawn count.
        for (Object row : adapter.rows) {
            if (row instanceof ResourceDTO) {
                resources.add((ResourceDTO) row);
            }
        }
        return resources;
    }

    private static int indexOf(List<ResourceDTO> resources, ResourceDTO wanted) {
        for (int i = 0; i < resources.size(); i++) {
            // Matching by id as well as by identity lets a video opened before a refresh be found
            // among the newly loaded objects.
            if (sameResource(wanted, resources.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The same object, or resources of the same id.
     */
    private static boolean sameResource(ResourceDTO a, ResourceDTO b) {
        if (a == null || b == null) {
            return false;
        }
        // Two resources with null ids match only when they are the same object.
        return a == b || (a.getId() != null && a.getId().equals(b.getId()));
    }

    private static int typeIcon(Integer type) {
        if (ResourceDTO.RESOURCE_TYPE_VIDEO.equals(type)) {
            return R.drawable.ic_catalog_video;
        } else if (ResourceDTO.RESOURCE_TYPE_SOUND.equals(type)) {
            return R.drawable.ic_catalog_audio;
        }
        // Any type other than video or sound, null included, gets the document icon.
        return R.drawable.ic_catalog_doc;
    }

    private class CatalogAdapter extends BaseAdapter {

        private static final int TYPE_CHAPTER = 0;
        private static final int TYPE_RESOURCE = 1;

        /**
         * setRows replaces this list rather than copying into it; render builds a new list each
         * time.
         */
        private List<Object> rows = new ArrayList<Object>();

        void setRows(List<Object> rows) {
            this.rows = rows;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Anything that is not a chapter is treated as a resource, since render adds only
            // these two kinds.
            return rows.get(position) instanceof LessonCatalogDTO ? TYPE_CHAPTER : TYPE_RESOURCE;
        }

        @Override
        public boolean isEnabled(int position) {
            // Chapter headers cannot be tapped, so onItemClick gets only resource rows.
            return getItemViewType(position) == TYPE_RESOURCE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            Object row = rows.get(position);
            if (row instanceof LessonCatalogDTO) {
                // Reusing convertView works because the two view types make the ListView hand back
                // only a view of the same kind.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_lesson_catalog_chapter, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.tv_chapter_name)).setText(((LessonCatalogDTO) row).getName());
                return convertView;
            }
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lesson_catalog_resource, parent, false);
            }
            ResourceDTO resource = (ResourceDTO) row;
            ImageView typeView = (ImageView) convertView.findViewById(R.id.iv_resource_type);
            TextView titleView = (TextView) convertView.findViewById(R.id.tv_resource_title);
            TextView infoView = (TextView) convertView.findViewById(R.id.tv_resource_info);
            ImageView lockView = (ImageView) convertView.findViewById(R.id.iv_lock);
            LiveStatusView liveStatusView = (LiveStatusView) convertView.findViewById(R.id.view_live_status);

            titleView.setText(resource.getTitle());
            boolean isCurrent = sameResource(currentVideo, resource);
            // Set on every bind because rows are reused: the current video is blue and every other
            // title takes the default color.
            titleView.setTextColor(UiUtils.getColor(isCurrent ? R.color.color_3ca6fe : R.color.color_33));
            boolean live = LiveUtils.isLiveResource(lessonDTO, resource);
            if (live) {
                typeView.setImageResource(R.drawable.ic_catalog_live);
                liveStatusView.renderLiveStatus(resource.getStatus());
                infoView.setVisibility(View.GONE);
            } else {
                typeView.setImageResource(typeIcon(resource.getType()));
                liveStatusView.setVisibility(View.GONE);
                // A duration in seconds, shown through UiUtils.length2Time only when it is
                // positive.
                Long seconds = resource.getTimes();
                if (seconds != null && seconds > 0) {
                    infoView.setVisibility(View.VISIBLE);
                    infoView.setText(UiUtils.length2Time(seconds));
                } else {
                    infoView.setVisibility(View.GONE);
                }
            }
            // Uses the same rule as taps, so a row shows the lock exactly when its tap leads to
            // buying or to a buy-state lookup.
            lockView.setVisibility(canOpen(resource) ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
