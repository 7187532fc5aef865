/*
 * Saves downloaded videos as VideoEntity rows, and saves per-thread progress as
 * VideoDownLoadEntity rows keyed by video id and thread id. startDownLoad copies a VideoDTO into a
 * row marked STATUS_DOWN_ING. downLoadUpdate and newDownLoadThread write the thread rows, and
 * getData reads them back. downComplete marks the video finished and drops its thread rows, and
 * delDownloadVideo removes both kinds. Write methods report failure as false, whether saveOrUpdate
 * returns -1 or an exception is caught.
 */
package com.valrevio.kdtk.sqlite.dao;

import com.yt.ytdeep.client.dto.VideoDTO;
import com.valrevio.base.beanmanager.SingleBean;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.base.sqlite.entity.WhereUnit;
import com.valrevio.kdtk.sqlite.entity.VideoDownLoadEntity;
import com.valrevio.kdtk.sqlite.entity.VideoEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SingleBean
public class VideoDAOImpl implements VideoDAO {

	@Override
	public boolean delDownIng(Long vId) {
		// Deletes every thread-progress row of the video.
		AndroidQuery androidQuery=new AndroidQuery(new WhereUnit("id", ""+vId));
		return LocalDbManager.getInstance().del(VideoDownLoadEntity.class, androidQuery);
		
	}

	@Override
	public boolean startDownLoad(VideoDTO videoDTO,String localVideoPath,Integer totoalLen) {
		boolean b=true;
		VideoEntity videoEntity=new VideoEntity();
		videoEntity.setCourseId(videoDTO.getCourseId());
		videoEntity.setCreateUserId(videoDTO.getCreateUserId());
		videoEntity.setCreateUserName(videoDTO.getCreateUserName());
		videoEntity.setCurrentLen(0);
		videoEntity.setDescription(videoDTO.getDescription());
		// The date conversions run before the try, so a null date in the DTO throws out of the
		// method instead of returning false.
		videoEntity.setGmtCreate(videoDTO.getGmtCreate().getTime());
		videoEntity.setGmtModified(videoDTO.getGmtModified().getTime());
		videoEntity.setHotlevel(videoDTO.getHotlevel());
		videoEntity.setLength(videoDTO.getLength());
		videoEntity.setLocalVediopath(localVideoPath);
		videoEntity.setTotalLen(totoalLen);
		videoEntity.setIsDelete(videoDTO.getIsDelete());
		videoEntity.setPrice(videoDTO.getPrice());
		videoEntity.setPv(videoDTO.getPv());
		videoEntity.setStatus(VideoEntity.STATUS_DOWN_ING);
		videoEntity.setTag(videoDTO.getTag());
		videoEntity.setThumbnails(videoDTO.getThumbnails());
		videoEntity.setTitle(videoDTO.getTitle());
		videoEntity.setType(videoDTO.getType());
		videoEntity.setId(videoDTO.getId());
		videoEntity.setVediopath(videoDTO.getVediopath());
		
		// The row is matched by the entity's own logic-id column and value, so a repeated start
		// overwrites the row for that video.
		AndroidQuery videoQuery=new AndroidQuery(new WhereUnit(videoEntity.getLogicIdColmun(), ""+videoEntity.getLogicId()));
		try {
			Long rs=LocalDbManager.getInstance().saveOrUpdate(videoEntity,videoQuery);
			if(rs==-1)b=false;
		} catch (Throwable e) {
			b=false;
		}
		
		
		return b;
	}

	@Override
	public boolean downComplete(Long videoId,String localVideoPath) {
		boolean b=true;
		
		// The entity carries only the id, the completed status and the local path.
		VideoEntity videoEntity=new VideoEntity();
		videoEntity.setId(videoId);
		videoEntity.setStatus(VideoEntity.STATUS_DOWN_COMPLATE);
		videoEntity.setLocalVediopath(localVideoPath);
		
		AndroidQuery androidQuery=new AndroidQuery(new WhereUnit(videoEntity.getLogicIdColmun(), ""+videoEntity.getLogicId()));
		try {
			Long rs=LocalDbManager.getInstance().saveOrUpdate(videoEntity, androidQuery);
			if(rs==-1)b=false;
			// Thread rows are deleted only after the status save succeeds. They are deleted with
			// the same query, so they are matched by the same column and value.
			if(b)b=LocalDbManager.getInstance().del(VideoDownLoadEntity.class, androidQuery);
		} catch (Exception e) {
			b= false;
		}
		return b;
	}

	@Override
	public List<VideoEntity> queryByPage(Long courseId,Integer pageNo,Integer pageSize){
		// Returns one page of the course's videos, newest-modified first, with paging left to
		// AndroidQuery.
		AndroidQuery query=new AndroidQuery(new WhereUnit("course_id", courseId+""));
		query.setOrderByStr(" order by gmt_modified desc");
		query.setPageNo(pageNo);
		query.setPageSize(pageSize);
		List<VideoEntity> list=LocalDbManager.getInstance().querySingleTable(query,VideoEntity.class);
		return  list;
	}
	
	
	
	@Override
	public boolean downLoadUpdate(VideoDownLoadEntity entity,Integer threadId) {
		// A thread row is identified by the thread id and the video id together.
		AndroidQuery androidQuery=new AndroidQuery(new WhereUnit("threadid", ""+threadId),new WhereUnit("id", ""+entity.getId()));
		try {
			Long rs=LocalDbManager.getInstance().saveOrUpdate(entity,androidQuery);
			if(rs==-1)return false;
		} catch (Exception e) {
			return false;
			
		}
		return true;
	}

	@Override
	public boolean newDownLoadThread(VideoDownLoadEntity... entity) {
		boolean b=false;
		try {
			// All entities are saved in a single saveOrUpdates call, and any exception becomes
			// false.
			b= LocalDbManager.getInstance().saveOrUpdates(entity);
		} catch (Exception e) {
		}
		return b;
	}

	@Override
	public Map<Integer, Integer> getData(Long vId) {
		AndroidQuery query=new AndroidQuery(new WhereUnit("id", ""+vId));
		List<VideoDownLoadEntity> list=LocalDbManager.getInstance().querySingleTable(query,VideoDownLoadEntity.class);
		Map<Integer, Integer> res=null;
		// Returns null when the query gives null, and an empty map when the list is empty. A
		// repeated thread id keeps the last download length.
		if(list==null)
			return null;
		res=new HashMap<Integer, Integer>();
		for (VideoDownLoadEntity videoDownLoadEntity : list) {
			res.put(videoDownLoadEntity.getThreadid(), videoDownLoadEntity.getDownlength());
		}
		return res;
	}

	@Override
	public VideoEntity getVideoEntityById(Long vId) {
		AndroidQuery query=new AndroidQuery(new WhereUnit("id", ""+vId));
		List<VideoEntity> list=LocalDbManager.getInstance().querySingleTable(query,VideoEntity.class);
		// Returns the first row for the id, or null when there is none.
		if(list==null||list.size()==0)return null;
		return list.get(0);
	}
	
	@Override
	public boolean updateDownload(VideoEntity videoEntity) {
		boolean b=false;
		try {
			b= LocalDbManager.getInstance().saveOrUpdates(videoEntity);
		} catch (Exception e) {
		}
		return b;
	}
	
	@Override
	public List<VideoEntity> queryByStatus(Long courseId, Integer status) {
		AndroidQuery query=new AndroidQuery(new WhereUnit("course_id", ""+courseId), new WhereUnit("status", ""+status));
		List<VideoEntity> list=LocalDbManager.getInstance().querySingleTable(query,VideoEntity.class);
		// Returns null rather than an empty list when nothing matches.
		if(list==null||list.size()==0)return null;
		return list;
	}

	@Override
	public boolean delDownloadVideo(Long videoId) {
		AndroidQuery androidQuery=new AndroidQuery(new WhereUnit("id", ""+videoId));
		boolean result = LocalDbManager.getInstance().del(VideoEntity.class, androidQuery);
		// Thread rows are removed only when deleting the video row returns true.
		if (result) {
			result = LocalDbManager.getInstance().del(VideoDownLoadEntity.class, androidQuery);
		} 
		return result;
	}

}
