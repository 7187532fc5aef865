/*
 * Declares the storage contract for offline videos: items are keyed by string item id, grouped by
 * group name, split into downloading and downloaded lists, and tracked through per-item state and
 * progress updates plus counts and maps of state.
 */
package com.valrevio.kdtk.sqlite.dao;

import com.valrevio.kdtk.offline.OfflineDownloadItem;
import com.valrevio.kdtk.sqlite.entity.OfflineVideoEntity;

import java.util.List;
import java.util.Map;

public interface OfflineVideoDAO {

	List<OfflineVideoEntity> getGroupList();

	Map<String, OfflineVideoEntity> getListByGroupName(String groupName,
			Long userId);

	List<OfflineDownloadItem> getDownloadingList();

	List<OfflineDownloadItem> getDownloadedList();

	void deleteBatch(List<String> itemIds);

	boolean isExistOfflineEntityComplete(String itemId);

	Integer getProtectedType(String itemId);

	Integer store(OfflineVideoEntity offlineVideoEntity);

	boolean updateState(String itemId, Integer state);

	void updateProgress(String itemId, long progress, long lengt);

	int getDownloadedCount(List<String> videoIds);

	Map<String, Integer> getStateMap();

}
