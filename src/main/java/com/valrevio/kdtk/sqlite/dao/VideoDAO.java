package com.valrevio.kdtk.sqlite.dao;

import com.yt.ytdeep.client.dto.VideoDTO;
import com.valrevio.kdtk.sqlite.entity.VideoDownLoadEntity;
import com.valrevio.kdtk.sqlite.entity.VideoEntity;

import java.util.List;
import java.util.Map;

/**
 * Local records of downloaded course videos. A download runs in several threads; each thread keeps
 * its own row of downloaded length until the video is complete.
 */
public interface VideoDAO {

	/**
	 * Removes the per-thread rows of the video.
	 */
	public boolean delDownIng(Long vId);

	/**
	 * Stores the video as downloading, with its local file path and total length.
	 */
	public boolean startDownLoad(VideoDTO videoDTO, String localVideoPath, Integer totoalLen);

	/**
	 * Marks the video complete at its local path and removes its per-thread rows.
	 */
	public boolean downComplete(Long videoId, String localVideoPath);

	/**
	 * One page of the course's videos, most recently modified first.
	 */
	public List<VideoEntity> queryByPage(Long courseId, Integer pageNo, Integer pageSize);

	/**
	 * Stores the downloaded length of one thread.
	 */
	public boolean downLoadUpdate(VideoDownLoadEntity entity, Integer threadId);

	/**
	 * Stores the rows of newly started threads.
	 */
	public boolean newDownLoadThread(VideoDownLoadEntity... entity);

	/**
	 * Downloaded length per thread id of the video.
	 */
	public Map<Integer, Integer> getData(Long vId);

	public VideoEntity getVideoEntityById(Long vId);

	public boolean updateDownload(VideoEntity videoEntity);

	/**
	 * The course's videos in one status, or null when there are none.
	 */
	public List<VideoEntity> queryByStatus(Long courseId, Integer status);

	/**
	 * Removes the video and its per-thread rows.
	 */
	public boolean delDownloadVideo(Long videoId);
}
