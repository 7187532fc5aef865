package com.valrevio.zzm.live;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.yt.ytdeep.client.dto.LessonCatalogDTO;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.LiveDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Lives as the lesson data carries them. A live lesson (LessonDTO.LESSON_TYPE_LIVE) lists its lives
 * as resources of its chapters: such a resource's fkId is the live's id, its status the live's
 * state (LiveDTO.LIVE_STATUS_*: announced, on air, replay; any other value a live that ended
 * without a replay), its authType whether it is free to watch (LESSON_AUTHTYPE_FREE), its
 * content the live's address and its downUrl, when given, the address of its high quality. A replay is recorded as one or more videos whose addresses the
 * resource's attachment holds, comma-separated, in playing order.
 */
public class LiveUtils {

    /**
     * The kind of target a subscription to a live names (LiveService.isSub).
     */
    public static final Integer SUBSCRIBE_TARGET_LIVE = 1;

    private LiveUtils() {
    }

    /**
     * On air now.
     */
    public static boolean isLiveNow(Integer status) {
        return LiveDTO.LIVE_STATUS_LIVE.equals(status);
    }

    /**
     * Ended, and its replay can be watched.
     */
    public static boolean isLivePlayback(Integer status) {
        return LiveDTO.LIVE_STATUS_PLAY_BACK.equals(status);
    }

    /**
     * Announced, not yet on air.
     */
    public static boolean isLiveAnnounce(Integer status) {
        return LiveDTO.LIVE_STATUS_CREATE.equals(status);
    }

    /**
     * Whether the resource is a live of the lesson (the lesson is a live lesson and the resource
     * names its live).
     */
    public static boolean isLiveResource(LessonDTO lessonDTO, ResourceDTO resourceDTO) {
        return lessonDTO != null && resourceDTO != null && LessonDTO.LESSON_TYPE_LIVE.equals(lessonDTO.getType())
                && resourceDTO.getFkId() != null;
    }

    /**
     * Whether the live (resource) of the lesson can be watched without buying the lesson: the
     * lesson is free, or the live itself is.
     */
    public static boolean isFreeLive(LessonDTO lessonDTO, ResourceDTO resourceDTO) {
        Integer lessonAuth = lessonDTO == null ? null : lessonDTO.getAuthType();
        if (lessonAuth == null || LessonDTO.LESSON_AUTHTYPE_FREE.equals(lessonAuth)) {
            return true;
        }
        return resourceDTO != null && LessonDTO.LESSON_AUTHTYPE_FREE.equals(resourceDTO.getAuthType());
    }

    /**
     * The resource of the lesson's live liveId, with whether it can be watched without buying the
     * lesson (first); null when the lesson has no such live.
     */
    public static Pair<Boolean, ResourceDTO> findResourceByLiveId(LessonDTO lessonDTO, long liveId) {
        if (lessonDTO == null || lessonDTO.getChapters() == null) {
            return null;
        }
        for (LessonCatalogDTO chapter : lessonDTO.getChapters()) {
            if (chapter == null || chapter.getResources() == null) {
                continue;
            }
            for (ResourceDTO resource : chapter.getResources()) {
                if (resource != null && resource.getFkId() != null && resource.getFkId() == liveId) {
                    return new Pair<Boolean, ResourceDTO>(isFreeLive(lessonDTO, resource), resource);
                }
            }
        }
        return null;
    }

    /**
     * The videos a live's replay is played from, in order: one video resource for each address of
     * the live resource's attachment (titled after the live, numbered when there are several).
     * Without addresses the live resource itself, as a video of its own address, is the one
     * video; a null resource gives an empty list.
     */
    public static List<ResourceDTO> makeLiveEndResourceList(ResourceDTO liveResource) {
        List<ResourceDTO> videos = new ArrayList<ResourceDTO>();
        if (liveResource == null) {
            return videos;
        }
        List<String> addresses = new ArrayList<String>();
        if (!TextUtils.isEmpty(liveResource.getAttachment())) {
            for (String address : liveResource.getAttachment().split(",")) {
                if (!TextUtils.isEmpty(address.trim())) {
                    addresses.add(address.trim());
                }
            }
        }
        if (addresses.isEmpty()) {
            ResourceDTO video = copyAsVideo(liveResource, liveResource.getContent(), liveResource.getTitle());
            // The live's own address is looked up by its id, as any resource.
            video.setId(liveResource.getId());
            video.setIdSign(liveResource.getIdSign());
            videos.add(video);
            return videos;
        }
        for (int i = 0; i < addresses.size(); i++) {
            String title = liveResource.getTitle();
            if (addresses.size() > 1) {
                title = (title == null ? "" : title) + " (" + (i + 1) + ")";
            }
            videos.add(copyAsVideo(liveResource, addresses.get(i), title));
        }
        return videos;
    }

    /**
     * A video resource of the address, with the live's cover, length and rights. It has no id of
     * its own, so it is played from the address as it is.
     */
    private static ResourceDTO copyAsVideo(ResourceDTO liveResource, String address, String title) {
        ResourceDTO video = new ResourceDTO();
        video.setType(ResourceDTO.RESOURCE_TYPE_VIDEO);
        video.setContent(address);
        video.setTitle(title);
        video.setThumbnails(liveResource.getThumbnails());
        video.setAuthType(liveResource.getAuthType());
        video.setFkId(liveResource.getFkId());
        video.setStatus(liveResource.getStatus());
        video.setMediaType(liveResource.getMediaType());
        return video;
    }
}
