/*
 * Configures app-wide services at startup and migrates stored data when the app is upgraded. init
 * adds a network error handler and sets the QR book detail screen. registerBeans maps the
 * point-task keys to their classes. onUpgrade runs version-gated steps in ascending order of
 * version. The download migration reads two legacy tables from tqm.db and renames leftover temp
 * files. It then asks DownloadManager to create resource identities and rewrites the matching
 * resource_identity and resource_task rows, in one transaction per table. getITaskManager exposes
 * the download task singleton.
 */
package com.valrevio.zzm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.j256.ormlite.dao.Dao;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserNoteDTO;
import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.Logger;
import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.book.BookConverter;
import com.valrevio.download.DownloadManager;
import com.valrevio.kdtk.download.ITaskManager;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;
import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.sqlite.dao.CacheDAO;
import com.valrevio.kdtk.sqlite.dao.CacheDAOImpl;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.AppPaths;
import com.valrevio.kdtk.util.AudioPathUtil;
import com.valrevio.kdtk.util.TimeUtil;
import com.valrevio.pointtask.CheckInSuccessDialog;
import com.valrevio.pointtask.PointTaskFragment;
import com.valrevio.pointtask.jourList.PointJourListFragment;
import com.valrevio.pointtask.ranking.PointRankingFragment;
import com.valrevio.qr.QrCodeUtils;
import com.valrevio.storage.SdCardUtil;
import com.valrevio.zzm.bookdetail.BookDetailNewActivity;
import com.valrevio.zzm.clickread.download.DownloadTaskManager;
import com.valrevio.zzm.network.handler.DefaultNetErrorHandler;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;

public class ZzmApplication extends com.valrevio.zzm.lib.BaseApplication {
    private static final String TAG = "ZzmApplication";

    /**
     * Stored in entity_id of every migrated resource_identity row, together with
     * DEFAULT_ENTITY_NAME and the book entity type.
     */
    private static final long INVALID_ID = -1;
    private static final String DEFAULT_ENTITY_NAME = "历史下载";

    @Override
    protected void init() {
        super.init();
        // Any Throwable from the bean lookup or the handler registration is only printed, so the
        // QR setup below still runs.
        try {
            AppConfig appconfig = (AppConfig) BeanManager.getBean(AppConfig.class);
            appconfig.addNetErrorHandler(new DefaultNetErrorHandler(getApplicationContext()));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        QrCodeUtils.setBookDetailActivity(BookDetailNewActivity.class);
    }

    @Override
    protected void registerBeans() {
        // Base beans are registered first. If one of the four point-task mappings throws, the
        // mappings after it in the try are skipped.
        super.registerBeans();
        try {
            BeanManager.setBean("pointtask.CheckInSuccessDialog", CheckInSuccessDialog.class);
            BeanManager.setBean("pointtask.PointTaskFragment", PointTaskFragment.class);
            BeanManager.setBean("pointtask.ranking.PointRankingFragment", PointRankingFragment.class);
            BeanManager.setBean("pointtask.jourList.PointJourListFragment", PointJourListFragment.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUpgrade(int oldVersion, int newVersion){
        // Stays true through every step. Only a failed dirty-offline cleanup returns false, which
        // also skips all later steps; other failing steps only log a warning.
        boolean result = true;

        // An old version of 0 returns at once and runs no step.
        if(oldVersion == 0) {
            return result;
        }

        // Blocks are cumulative. From old version 46, for example, the blocks for 47, 48, 53, 55
        // and 70 all run, in that order.
        if(oldVersion < 35){
            boolean success = TimeUtil.deleteDirtyOffline();
            if(!success){
                Logger.w(TAG, "Failed to delete dirty offline files");
                return false;
            }
        }
        
        if(oldVersion < 37){
            boolean success = false;
            try {
                // A JSONException leaves success false, so only a warning is logged and the
                // upgrade continues.
                success = migrateDownloadTasks();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(!success){
                Logger.w(TAG, "Failed to migrate download tasks");
            }
        }

        if(oldVersion < 39){
            String path;
            // KitKat and newer use the API 19 lookup of the external SD card path, which needs
            // this context.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                path = SdCardUtil.getExternalSdCardPathApi19(this);
            } else {
                path = SdCardUtil.getExternalSdCardPath();
            }

            SharedPreferenceUtil sp = new SharedPreferenceUtil(this);
            // storageDir defaults to the primary external storage root when no value is saved. If
            // the detected SD path begins with it, the saved value is replaced: with storageDir /a
            // and path /a/b, /a/b is saved. A null path, or one under another root, leaves it
            // unchanged.
            String storageDir = sp.getVal("storageDir", android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
            if(path != null && storageDir != null && path.startsWith(storageDir)) {
                storageDir = path;
                sp.putSharedPreferences("storageDir", storageDir);
            }
        }

        if(oldVersion < 45){
            boolean success = false;
            try{
                // migrateUserNote reports false when no row changed, so an upgrade with nothing to
                // migrate also logs this warning.
                success = migrateUserNote();
            }catch (java.sql.SQLException e){
                e.printStackTrace();
            }
            if(!success){
                Logger.w(TAG, "Failed to migrate user note");
            }
        }

        if(oldVersion < 47){
            // The video player type is reset to -1 here and again in the next block. Old versions
            // below 47 get both resets, while version 47 gets only the second one along with the
            // audio reset.
            deleteLargeBookDetail();
            AppSettings.getInstance().setUseVideoPlayerType(-1);
        }

        if(oldVersion < 48){
            AppSettings.getInstance().setUseVideoPlayerType(-1);
            AppSettings.getInstance().setUseAudioPlayerType(-1);
        }

        if (oldVersion < 53) {
            try {
            	// forceDelete removes the old click-read folder and its contents. An IOException,
            	// such as the one for a missing folder, is printed and the upgrade goes on.
            	FileUtils.forceDelete(new File(AudioPathUtil.getClickReadOldDir()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 55) {
            // The temp folder is deleted before the click-read and lrc folders are moved to their
            // new locations.
            deleteTempDirectory();
            moveClickReadDirectories();
        }
        if(oldVersion < 70){

            AppSettings.getInstance().setShowBookDetailNoteMoveTip(true);
        }
        return result;
    }

    /**
     * Removes the cached detail of book 1878 under the key BookConverter builds for it. Any
     * exception, including a failed bean lookup, is only logged.
     */
    private void deleteLargeBookDetail(){
        try {
            CacheDAO cacheDAO = (CacheDAO) BeanManager.getBean(CacheDAOImpl.class);
            String cacheKey = BookConverter.makeBookDetailCacheKey(1878L);
            cacheDAO.deleteCache(cacheKey);
        } catch (Exception e1) {
            Logger.w(TAG, "Failed to deleteLargeBookDetail ");
        }
    }
    
    /**
     * Copies target_id into book_id for notes whose target type is the book type and whose book_id
     * is still null; the type constant is bound as a string parameter. Returns true only when at
     * least one row changed.
     */
    private boolean migrateUserNote() throws java.sql.SQLException{

        DefaultOrmliteDbHelper dbHelper = new DefaultOrmliteDbHelper();
        Dao<UserNote, Long> userNoteDao =dbHelper.getNoteDao();
        int result=  userNoteDao.executeRaw("update user_note set book_id=target_id where target_type=? and book_id is null;", UserNoteDTO.USERNOTE_TARGETTYPE_BOOK+"");
        if(result>0){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Opens the private legacy database tqm.db, migrates offline videos and then downloads, and
     * closes it. Returns true whenever both calls return normally.
     */
    private boolean migrateDownloadTasks() throws JSONException{
        DownloadManager manager = DownloadManager.getInstance();

        SQLiteDatabase db = openOrCreateDatabase("tqm.db", MODE_PRIVATE, null);
        migrateOfflineVideos(manager, db);
        migrateDownloads(manager, db);

        db.close();
        return true;
    }

    /**
     * Moves offline_video rows into the new download tables in two passes. The first pass parses
     * each row's resource JSON into a ResourceDTO and keeps the row's values in a map keyed by
     * resource id, so a later row with the same id replaces the earlier record. The second pass,
     * in one transaction, updates resource_identity and resource_task for each identity
     * DownloadManager created.
     */
    private void migrateOfflineVideos(DownloadManager manager, SQLiteDatabase db){
        String[] columns = {
                "progress",
                "total_size",
                "local_path",
                "resource",
                "state"
        };
        Cursor cursor = db.query("offline_video", columns, null, null, null, null, null);
        ArrayList<ResourceDTO> resources = new ArrayList<ResourceDTO>();
        Map<Long,OfflineVideoRecord> resourceDataMap = new HashMap<Long, OfflineVideoRecord>();
        while(cursor.moveToNext()){
            long progress = cursor.getLong(cursor.getColumnIndex(columns[0]));
            long totalSize = cursor.getLong(cursor.getColumnIndex(columns[1]));
            String localPath = cursor.getString(cursor.getColumnIndex(columns[2]));
            String resource = cursor.getString(cursor.getColumnIndex(columns[3]));
            int state = cursor.getInt(cursor.getColumnIndex(columns[4]));

            ResourceDTO resourceDTO = JSON.parseObject(resource, ResourceDTO.class);
            resources.add(resourceDTO);

            OfflineVideoRecord data = new OfflineVideoRecord();
            data.progress = progress;
            data.totalSize = totalSize;
            data.localPath = localPath;
            data.state = state;

            resourceDataMap.put(resourceDTO.getId(), data);

            // A leftover localPath plus .download file replaces the final file: any file at
            // localPath is deleted and the temp file renamed onto it, so /x/v.mp4.download becomes
            // /x/v.mp4. These file changes happen outside the transaction below.
            if(localPath != null){
                File tmpFile = new File(localPath + ".download");
                File localFile = new File(localPath);

                Logger.d(TAG, String.format(Locale.CHINA, "Temp file %s for %d exists: %s", tmpFile.getAbsoluteFile(), resourceDTO.getId(), tmpFile.exists()));
                if(tmpFile.exists()){
                    if(localFile.exists()){
                        boolean deleted = localFile.delete();
                        Logger.d(TAG, String.format(Locale.CHINA, "Local file %s for %d exists and has been deleted: %s", localFile, resourceDTO.getId(), deleted));
                    }
                    boolean renamed = tmpFile.renameTo(localFile);
                    Logger.d(TAG, String.format(Locale.CHINA, "Temp file %s for %d exists and has been renamed: %s", tmpFile, resourceDTO.getId(), renamed));
                }
            }
        }

        // The cursor is closed before DownloadManager builds identities for all parsed resources
        // in a single call.
        cursor.close();

        List<ResourceIdentityEntity> entityList = manager.createResourceIdentities(resources);

        // If any update throws, endTransaction runs without setTransactionSuccessful and every
        // update in this loop is rolled back. File renames done above stay in place.
        db.beginTransaction();
        try {
            for (ResourceIdentityEntity identity : entityList) {
                ResourceTaskEntity task = identity.getResourceTaskEntity();
                Logger.d(TAG, String.format(Locale.CHINA, "Identity id %d, task is %s", identity.getId(), task));
                // An identity without a task, or a task without a resource id, gets no update.
                if (task != null) {


                    Long resId = task.getResId();
                    Logger.d(TAG, String.format(Locale.CHINA, "Task id %d, resource id is %d", task.getId(), resId));
                    if (resId != null) {
                        OfflineVideoRecord data = resourceDataMap.get(resId);

                        // Only the current user's identity row for this resource is updated. The
                        // task row is matched by resource id alone, so every task with that id is
                        // updated.
                        Long userId = UserManager.getInstance().getUserId();

                        ContentValues identityValues = new ContentValues();
                        identityValues.put("entity_id", INVALID_ID);
                        identityValues.put("entity_name", DEFAULT_ENTITY_NAME);
                        identityValues.put("entity_type", ResourceIdentityEntity.ENTITY_TYPE_BOOK);
                        int affectedRows = db.update("resource_identity", identityValues,
                                "res_id = ? and user_id = ?",
                                new String[]{String.valueOf(resId), String.valueOf(userId)});
                        Logger.d(TAG, String.format("ResourceIdentityEntity update affectedRows %s ", affectedRows));

                        ContentValues taskValues = new ContentValues();
                        taskValues.put("down_length", data.progress);
                        taskValues.put("total_length", data.totalSize);
                        taskValues.put("local_path", data.localPath);
                        // legacy state 0 maps to task status 2, anything else to 1
                        int taskStatus = data.state == 0 ? 2 : 1;
                        taskValues.put("status", taskStatus);

                        affectedRows = db.update("resource_task", taskValues,
                                "res_id = ?", new String[]{String.valueOf(resId)});

                        Logger.d(TAG, String.format(Locale.CHINA, "ResourceTaskEntity for %d has been updated task status %d: affectedRows %s", resId, taskStatus, affectedRows));
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs the same two-pass migration for download rows whose type is 5. It uses each row's
     * folder, name, size and total, and the ResourceDTO parsed from its desc column.
     */
    private void migrateDownloads(DownloadManager manager, SQLiteDatabase db){
        String[] columns = {
                "state",
                "dir",
                "name",
                "desc",
                "size",
                "total"
        };

        Cursor cursor = db.query("download", columns,"type = ?", new String[]{"5"}, null, null, null);
        ArrayList<ResourceDTO> resources = new ArrayList<ResourceDTO>();
        Map<Long,DownloadRecord> resourceDataMap = new HashMap<Long, DownloadRecord>();



        while(cursor.moveToNext()){
            int state = cursor.getInt(cursor.getColumnIndex(columns[0]));
            String dir = cursor.getString(cursor.getColumnIndex(columns[1]));
            String name = cursor.getString(cursor.getColumnIndex(columns[2]));
            String desc = cursor.getString(cursor.getColumnIndex(columns[3]));
            long size = cursor.getLong(cursor.getColumnIndex(columns[4]));
            long total = cursor.getLong(cursor.getColumnIndex(columns[5]));

            ResourceDTO resourceDTO = JSON.parseObject(desc, ResourceDTO.class);
            resources.add(resourceDTO);

            // A name ending in tmp loses its last four characters, so book.zip.tmp becomes
            // book.zip. The stored name changes only when the temp file exists; otherwise
            // local_path keeps the tmp suffix.
            if(name != null && name.endsWith("tmp")){
                File tmpFile = new File(dir + "/" + name);
                String withoutSuffix = name.substring(0, name.length() - 4);
                File renameTo = new File(dir + "/" + withoutSuffix);
                Logger.d(TAG, String.format(Locale.CHINA, "Temp file %s for %d exists: %s", tmpFile.getAbsoluteFile(), resourceDTO.getId(), tmpFile.exists()));
                if(tmpFile.exists()){
                    if(renameTo.exists()){
                        boolean deleted = renameTo.delete();
                        Logger.d(TAG, String.format(Locale.CHINA, "Local file %s for %d exists and has been deleted: %s", renameTo, resourceDTO.getId(), deleted));
                    }
                    boolean renamed = tmpFile.renameTo(renameTo);
                    Logger.d(TAG, String.format(Locale.CHINA, "Temp file %s for %d exists and has been renamed to %s: %s", tmpFile, resourceDTO.getId(), renameTo, renamed));

                    name = withoutSuffix;
                }
            }

            DownloadRecord data = new DownloadRecord();
            data.state = state;
            data.dir = dir;
            data.name = name;
            data.size = size;
            data.total = total;

            resourceDataMap.put(resourceDTO.getId(), data);
        }

        cursor.close();

        // As in migrateOfflineVideos, identities are created for all parsed resources in one call
        // and matched back to the map by resource id.
        List<ResourceIdentityEntity> entityList = manager.createResourceIdentities(resources);

        db.beginTransaction();
        try {
            for (ResourceIdentityEntity identity : entityList) {
                ResourceTaskEntity task = identity.getResourceTaskEntity();
                Logger.d(TAG, String.format(Locale.CHINA, "Identity id %d, task is %s", identity.getId(), task));
                if (task != null) {

                    Long resId = task.getResId();
                    Logger.d(TAG, String.format(Locale.CHINA, "Task id %d, resource id is %d", task.getId(), resId));
                    if (resId != null) {
                        DownloadRecord data = resourceDataMap.get(resId);

                        Long userId = UserManager.getInstance().getUserId();

                        ContentValues identityValues = new ContentValues();
                        identityValues.put("entity_id", INVALID_ID);
                        identityValues.put("entity_name", DEFAULT_ENTITY_NAME);
                        identityValues.put("entity_type", ResourceIdentityEntity.ENTITY_TYPE_BOOK);
                        int affectedRows = db.update("resource_identity", identityValues,
                                "res_id = ? and user_id = ?",
                                new String[]{String.valueOf(resId), String.valueOf(userId)});
                        Logger.d(TAG, String.format("ResourceIdentityEntity update affectedRows %s ", affectedRows));


                        ContentValues taskValues = new ContentValues();
                        taskValues.put("down_length", data.size);
                        taskValues.put("total_length", data.total);
                        // local_path joins the folder and the name, which is the suffix-free name
                        // only when a temp file was found above.
                        taskValues.put("local_path", data.dir + "/" + data.name);
                        // map the legacy download state to the resource task status
                        int taskStatus;
                        // Legacy state 1 gives status 5, 2 gives 3 and 4 gives 1, while 0, 3 and
                        // any other value give 2. A row in state 2, for example, is stored with
                        // status 3.
                        switch(data.state) {
                            case 0:
                                taskStatus = 2;
                                break;

                            case 1:
                                taskStatus = 5;
                                break;

                            case 2:
                                taskStatus = 3;
                                break;

                            case 3:
                                taskStatus = 2;
                                break;

                            case 4:
                                taskStatus = 1;
                                break;

                            default:
                                taskStatus = 2;
                        }
                        
                        taskValues.put("status", taskStatus);

                        affectedRows = db.update("resource_task", taskValues, "res_id = ?", new String[]{String.valueOf(resId)});
                        
                        Logger.d(TAG, String.format(Locale.CHINA, "ResourceTaskEntity for %d has been updated task status %d: affectedRows %s", resId, taskStatus, affectedRows));
                    }
                }
            }


            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    
    /**
     * Holds one download row's values by resource id between the read pass and the update pass.
     */
    private static class DownloadRecord{
        public int state;
        String dir;
        public String name;
        public long size;
        public long total;
    }
    
    /**
     * Holds one offline_video row's values by resource id between the read pass and the update
     * pass.
     */
    private static class OfflineVideoRecord{
        public long progress;
        long totalSize;
        String localPath;
        public int state;
    }

    /**
     * Deletes the temp folder under AppPaths.baseDir together with its contents. An IOException is
     * printed and ignored.
     */
    private void deleteTempDirectory() {
        try {
            File tempDir = new File(AppPaths.baseDir + File.separator + "temp");
            FileUtils.deleteDirectory(tempDir);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A click-read folder that is gone (deleted on the upgrade to 53) is skipped. Both moves share
     * one try, so any other failure on it skips the lrc folder move; moveDirectory also fails when
     * the destination already exists.
     */
    private void moveClickReadDirectories() {
        try {
            File clickReadOldDir = new File(AudioPathUtil.getClickReadOldDir());
            if (clickReadOldDir.exists()) {
                FileUtils.moveDirectory(clickReadOldDir, new File(AudioPathUtil.getClickReadDir()));
            }
            FileUtils.moveDirectory(new File(AudioPathUtil.getAudioLrcOldDir()), new File(AudioPathUtil.getAudioLrcDir()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	@Override
	public ITaskManager getITaskManager() {
		// Download tasks for this app are managed by the DownloadTaskManager singleton.
		return DownloadTaskManager.getInstance();
	}
}
