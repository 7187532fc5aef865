package com.valrevio.kdtk.sqlite.dao;

import com.valrevio.kdtk.sqlite.entity.VideoRecourdEntity;

import java.util.List;

/**
 * Play records of video lists: per key, the serialized list that was playing and the index to
 * start from next time.
 */
public interface VideoRecourdDAO {

	/**
	 * Removes the record with this key; false when there was none.
	 */
	public boolean delete(String keyName);

	/**
	 * Stores the list and start index under the key, replacing an earlier record.
	 */
	public void setRecourd(String keyName, String videoList, Integer index);

	/**
	 * All records, most recently modified first.
	 */
	public List<VideoRecourdEntity> getRecourdList();

	public VideoRecourdEntity getRecourdByKeyName(String keyName);

	public void deleteBatch(List<String> keyNameList);
}
