package com.valrevio.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.valrevio.base.sqlite.FieldSchema;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.TableSchema;
import com.valrevio.base.sqlite.entity.ITableEntity;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.download.OfflineResourceManager;
import com.valrevio.kdtk.event.DownloadStatusEvent;
import com.valrevio.kdtk.event.ResourceTaskEvent;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.AudioPathUtil;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.Md5Util;
import com.valrevio.kdtk.util.NetworkUtil;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The downloads of resources for offline use. Two tables of the local database hold them: the
 * download task of each resource's file (resource_task, one per resource, shared by all users),
 * and each user's claim on a downloaded resource with the book it belongs to (resource_identity).
 * Files are written to the download folder on the storage the user chose, first under a
 * temporary name (TEMP_SUFFIX) that is given up once the file is complete; a stopped or broken
 * download goes on from there when started again (FileFetcher.RangeTransfer fetches it).
 */
public class DownloadManager implements OfflineResourceManager {

    private static final String TAG = "DownloadManager";

    /**
     * Task states besides ResourceTaskEntity.STATUS_COMPLETE and STATUS_DOWNLOAD.
     */
    public static final Integer STATUS_WAIT = 2;
    public static final Integer STATUS_PAUSE = 3;

    /**
     * Codes of DownloadTaskListener.onError.
     */
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_NO_SPACE = 2;
    public static final int ERROR_NO_URL = 3;

    /**
     * Suffix of a file while it is downloaded.
     */
    public static final String TEMP_SUFFIX = ".download";

    /**
     * Folder under the app's data folder on the chosen storage.
     */
    static final String DOWNLOAD_FOLDER = "download";

    static final int MAX_CONCURRENT_DOWNLOADS = 2;
    /**
     * Progress is stored and reported at most this often.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private static final String TABLE_TASK = "resource_task";
    private static final String TABLE_IDENTITY = "resource_identity";

    /**
     * Called with the identities made by createResourceIdentityAndUpdateExtras, on a background
     * thread.
     */
    public interface UpdateCallback {
        void onUpdate(List<ResourceIdentityEntity> entityList);
    }

    /**
     * The callback the download screens give createResourceIdentityAndUpdateExtras.
     */
    public interface DownloadIdentityListener extends UpdateCallback {
    }

    private static DownloadManager instance;

    /**
     * Identities are made one batch at a time, in order.
     */
    private final ExecutorService identityExecutor = Executors.newSingleThreadExecutor(
            ExecutorHelper.newThreadFactory("download-identity"));
    private final ExecutorService downloadExecutor = Executors.newFixedThreadPool(MAX_CONCURRENT_DOWNLOADS,
            ExecutorHelper.newThreadFactory("download"));

    /**
     * The queued or running download of each resource id.
     */
    private final Map<Long, Download> downloads = new HashMap<Long, Download>();

    protected DownloadManager() {
    }

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    // ---- identities ----

    /**
     * Makes sure each resource has its download task and the signed-in user's identity, and brings
     * the identity's copy of the resource (name, type, length, book, section) up to date. Returns the
     * identities, each with its task, in the order of resources. Runs on the calling thread.
     */
    public synchronized List<ResourceIdentityEntity> createResourceIdentities(List<ResourceDTO> resources) {
        List<ResourceIdentityEntity> identities = new ArrayList<ResourceIdentityEntity>();
        if (resources == null) {
            return identities;
        }
        Long userId = UserManager.getInstance().getUserId();
        for (ResourceDTO resource : resources) {
            if (resource == null || resource.getId() == null) {
                continue;
            }
            ResourceTaskEntity task = getResourceTaskEntity(resource.getId());
            if (task == null) {
                task = genResourceTaskEntity(resource);
                task.setStatus(STATUS_WAIT);
                save(task);
            }
            ResourceIdentityEntity identity = findIdentity(resource.getPcrId(), userId, resource.getId());
            if (identity == null) {
                identity = new ResourceIdentityEntity();
                identity.setPcrId(resource.getPcrId());
                identity.setResId(resource.getId());
                identity.setUserId(userId);
                identity.setEntityType(ResourceIdentityEntity.ENTITY_TYPE_BOOK);
            }
            updateExtras(identity, resource);
            save(identity);
            identity.setResourceTaskEntity(task);
            identities.add(identity);
        }
        return identities;
    }

    public void createResourceIdentityAndUpdateExtras(ResourceDTO resource, UpdateCallback callback) {
        createResourceIdentityAndUpdateExtras(Collections.singletonList(resource), callback);
    }

    /**
     * createResourceIdentities on a background thread; callback (may be null) then gets the
     * identities on that thread.
     */
    public void createResourceIdentityAndUpdateExtras(List<ResourceDTO> resources, final UpdateCallback callback) {
        final List<ResourceDTO> copy = resources == null ? new ArrayList<ResourceDTO>() : new ArrayList<ResourceDTO>(resources);
        identityExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<ResourceIdentityEntity> identities;
                try {
                    identities = createResourceIdentities(copy);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "identities not made", e);
                    return;
                }
                EventBus.postEvent(new DownloadStatusEvent());
                if (callback != null) {
                    callback.onUpdate(identities);
                }
            }
        });
    }

    /**
     * The user's identity of the resource resId under pcrId, with its task; null when the user has
     * none.
     */
    public synchronized ResourceIdentityEntity getResourceIdentityEntity(Long pcrId, Long userId, Long resId) {
        ResourceIdentityEntity identity = findIdentity(pcrId, userId, resId);
        if (identity != null) {
            identity.setResourceTaskEntity(getResourceTaskEntity(resId));
        }
        return identity;
    }

    /**
     * The task state of each of the user's identities among the resources resIds, keyed by
     * CrashReportHelper.getUniqueKey(pcrId, resId). Identities without a task are left out.
     */
    public synchronized Map<String, Integer> getStatusMap(List<Long> resIds, Long userId) {
        Map<String, Integer> statusMap = new HashMap<String, Integer>();
        if (resIds == null || resIds.isEmpty()) {
            return statusMap;
        }
        for (Long resId : new LinkedHashSet<Long>(resIds)) {
            if (resId == null) {
                continue;
            }
            ResourceTaskEntity task = getResourceTaskEntity(resId);
            if (task == null || task.getStatus() == null) {
                continue;
            }
            List<ResourceIdentityEntity> identities = queryIdentities(userId, "res_id = ?", String.valueOf(resId));
            for (ResourceIdentityEntity identity : identities) {
                statusMap.put(CrashReportHelper.getUniqueKey(identity.getPcrId(), identity.getResId()), task.getStatus());
            }
        }
        return statusMap;
    }

    /**
     * How many of the user's identities of the entity type (e.g. ENTITY_TYPE_BOOK) are not yet
     * downloaded.
     */
    public synchronized int getOfflineBookResourceDownloadingCount(Long userId, Integer entityType) {
        int count = 0;
        List<ResourceIdentityEntity> identities = entityType == null
                ? queryIdentities(userId, null)
                : queryIdentities(userId, "entity_type = ?", String.valueOf(entityType));
        for (ResourceIdentityEntity identity : identities) {
            ResourceTaskEntity task = getResourceTaskEntity(identity.getResId());
            if (task != null && !ResourceTaskEntity.STATUS_COMPLETE.equals(task.getStatus())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The resource types (ResourceDTO.RESOURCE_TYPE_*) the signed-in user has downloaded, or is
     * downloading, from the book bookId.
     */
    public synchronized Collection<Integer> getAllOfflineBookResourceTypes(Long bookId) {
        Set<Integer> types = new LinkedHashSet<Integer>();
        if (bookId == null) {
            return types;
        }
        Long userId = UserManager.getInstance().getUserId();
        List<ResourceIdentityEntity> identities = queryIdentities(userId, "entity_id = ? and entity_type = ?",
                String.valueOf(bookId), String.valueOf(ResourceIdentityEntity.ENTITY_TYPE_BOOK));
        for (ResourceIdentityEntity identity : identities) {
            if (identity.getResType() != null && getResourceTaskEntity(identity.getResId()) != null) {
                types.add(identity.getResType());
            }
        }
        return types;
    }

    // ---- tasks ----

    @Override
    public synchronized ResourceTaskEntity getResourceTaskEntity(Long resId) {
        if (resId == null) {
            return null;
        }
        List<ResourceTaskEntity> tasks = query(ResourceTaskEntity.class, TABLE_TASK, "res_id = ?", String.valueOf(resId));
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /**
     * The stored task of the resource, or a new one (not stored) whose file goes to the download
     * folder, named after the resource's address.
     */
    @Override
    public synchronized ResourceTaskEntity genResourceTaskEntity(ResourceDTO resourceDTO) {
        ResourceTaskEntity task = getResourceTaskEntity(resourceDTO.getId());
        if (task != null) {
            return task;
        }
        task = new ResourceTaskEntity();
        task.setResId(resourceDTO.getId());
        task.setSectionId(resourceDTO.getPcrId());
        task.setLocalPath(makeLocalPath(resourceDTO));
        task.setDownLength(0L);
        task.setTotalLength(resourceDTO.getLength());
        return task;
    }

    /**
     * Queues the download of the task's file (the resource's address comes from its identity);
     * listener (may be null) follows it. A task whose file is complete is not downloaded again, and
     * a task already queued only gets the listener.
     */
    public void startDownload(ResourceTaskEntity taskEntity, DownloadTaskListener listener) {
        if (taskEntity == null || taskEntity.getResId() == null) {
            return;
        }
        Download download;
        synchronized (this) {
            ResourceTaskEntity task = taskEntity;
            if (task.getId() == null) {
                ResourceTaskEntity stored = getResourceTaskEntity(task.getResId());
                if (stored != null) {
                    stored.setSectionId(task.getSectionId() != null ? task.getSectionId() : stored.getSectionId());
                    task = stored;
                }
            }
            download = downloads.get(task.getResId());
            if (download != null) {
                download.addListener(listener);
                if (listener != null) {
                    listener.onTaskInitiated(download.task);
                }
                return;
            }
            if (TextUtils.isEmpty(task.getLocalPath())) {
                ResourceDTO resource = findResource(task.getResId());
                if (resource != null) {
                    task.setLocalPath(makeLocalPath(resource));
                }
            }
            if (ResourceTaskEntity.STATUS_COMPLETE.equals(task.getStatus()) && !TextUtils.isEmpty(task.getLocalPath())
                    && new File(task.getLocalPath()).exists()) {
                if (listener != null) {
                    listener.onTaskInitiated(task);
                    listener.onExit(task, true);
                }
                return;
            }
            task.setStatus(STATUS_WAIT);
            save(task);
            download = new Download(task, findResource(task.getResId()));
            download.addListener(listener);
            downloads.put(task.getResId(), download);
        }
        if (listener != null) {
            listener.onTaskInitiated(download.task);
        }
        downloadExecutor.execute(download);
    }

    /**
     * Throws the task's file away and downloads it again, at once on WiFi; on another network the
     * task is stored as waiting.
     */
    @Override
    public void restartDownloadOnlyWifi(ResourceTaskEntity taskEntity, DownloadTaskListener listener) {
        if (taskEntity == null || taskEntity.getResId() == null) {
            return;
        }
        synchronized (this) {
            Download running = downloads.remove(taskEntity.getResId());
            if (running != null) {
                running.stop();
            }
            if (!TextUtils.isEmpty(taskEntity.getLocalPath())) {
                deleteQuietly(new File(taskEntity.getLocalPath()));
                deleteQuietly(new File(taskEntity.getLocalPath() + TEMP_SUFFIX));
            }
            taskEntity.setDownLength(0L);
            taskEntity.setStatus(STATUS_WAIT);
            save(taskEntity);
        }
        if (NetworkUtil.isWifiConnected()) {
            startDownload(taskEntity, listener);
        }
    }

    /**
     * Stops every queued or running download; each task is stored as paused and goes on from where
     * it stopped when started again.
     */
    public void stopAllDownload() {
        List<Download> all;
        synchronized (this) {
            all = new ArrayList<Download>(downloads.values());
        }
        for (Download download : all) {
            download.stop();
        }
    }

    /**
     * Whether the task of the resource resId is queued or running now.
     */
    public synchronized boolean isDownloading(Long resId) {
        return resId != null && downloads.containsKey(resId);
    }

    /**
     * Stops the queued or running download of the resource resId; its task is stored as paused and
     * goes on from where it stopped when started again. Nothing happens when it is not downloading.
     */
    public void stopDownload(Long resId) {
        Download download;
        synchronized (this) {
            download = resId == null ? null : downloads.get(resId);
        }
        if (download != null) {
            download.stop();
        }
    }

    // ---- the user's offline resources ----

    /**
     * The user's identities that have a download task, each with its task, oldest first: those of
     * the book bookId (null: of every book) and of the resource type resType (null: of every type).
     */
    public synchronized List<ResourceIdentityEntity> getOfflineIdentities(Long userId, Long bookId, Integer resType) {
        List<String> conditions = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        if (bookId != null) {
            conditions.add("entity_id = ?");
            args.add(String.valueOf(bookId));
        }
        if (resType != null) {
            conditions.add("res_type = ?");
            args.add(String.valueOf(resType));
        }
        List<ResourceIdentityEntity> identities = queryIdentities(userId,
                conditions.isEmpty() ? null : TextUtils.join(" and ", conditions),
                args.toArray(new String[args.size()]));
        List<ResourceIdentityEntity> result = new ArrayList<ResourceIdentityEntity>();
        for (ResourceIdentityEntity identity : identities) {
            ResourceTaskEntity task = getResourceTaskEntity(identity.getResId());
            if (task != null) {
                identity.setResourceTaskEntity(task);
                result.add(identity);
            }
        }
        return result;
    }

    /**
     * The user's identities whose file is not yet complete, each with its task, oldest first.
     */
    public synchronized List<ResourceIdentityEntity> getDownloadingIdentities(Long userId) {
        List<ResourceIdentityEntity> result = new ArrayList<ResourceIdentityEntity>();
        for (ResourceIdentityEntity identity : getOfflineIdentities(userId, null, null)) {
            if (!ResourceTaskEntity.STATUS_COMPLETE.equals(identity.getResourceTaskEntity().getStatus())) {
                result.add(identity);
            }
        }
        return result;
    }

    /**
     * Gives the user's identities of the book entityId the book's name.
     */
    public synchronized void updateEntityName(Long userId, Long entityId, String entityName) {
        if (entityId == null || TextUtils.isEmpty(entityName)) {
            return;
        }
        for (ResourceIdentityEntity identity : queryIdentities(userId, "entity_id = ?", String.valueOf(entityId))) {
            identity.setEntityName(entityName);
            save(identity);
        }
    }

    /**
     * Deletes the identities. A task that no identity (of any user) claims any more is deleted too:
     * its download stops and its file, complete or not, is removed from the storage.
     */
    public void deleteResourceIdentities(List<ResourceIdentityEntity> identities) {
        if (identities == null || identities.isEmpty()) {
            return;
        }
        List<Download> stopped = new ArrayList<Download>();
        synchronized (this) {
            SQLiteDatabase db = database();
            Set<Long> resIds = new LinkedHashSet<Long>();
            for (ResourceIdentityEntity identity : identities) {
                if (identity.getId() != null) {
                    db.delete(TABLE_IDENTITY, "id = ?", new String[]{String.valueOf(identity.getId())});
                }
                if (identity.getResId() != null) {
                    resIds.add(identity.getResId());
                }
            }
            for (Long resId : resIds) {
                List<ResourceIdentityEntity> left = query(ResourceIdentityEntity.class, TABLE_IDENTITY,
                        "res_id = ?", String.valueOf(resId));
                if (!left.isEmpty()) {
                    continue;
                }
                ResourceTaskEntity task = getResourceTaskEntity(resId);
                Download download = downloads.remove(resId);
                if (download != null) {
                    download.stop();
                    stopped.add(download);
                }
                if (task != null) {
                    if (!TextUtils.isEmpty(task.getLocalPath())) {
                        deleteQuietly(new File(task.getLocalPath()));
                        deleteQuietly(new File(task.getLocalPath() + TEMP_SUFFIX));
                    }
                    db.delete(TABLE_TASK, "res_id = ?", new String[]{String.valueOf(resId)});
                }
            }
        }
        EventBus.postEvent(new DownloadStatusEvent());
    }

    // ---- the download of one file ----

    private class Download implements Runnable {
        final ResourceTaskEntity task;
        final ResourceDTO resource;
        final List<DownloadTaskListener> listeners = new CopyOnWriteArrayList<DownloadTaskListener>();
        volatile boolean stopped;

        Download(ResourceTaskEntity task, ResourceDTO resource) {
            this.task = task;
            this.resource = resource;
        }

        void addListener(DownloadTaskListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            boolean success = false;
            try {
                if (stopped) {
                    return;
                }
                String address = resource == null ? null
                        : !TextUtils.isEmpty(resource.getDownUrl()) ? resource.getDownUrl() : resource.getContent();
                if (TextUtils.isEmpty(address) || TextUtils.isEmpty(task.getLocalPath())) {
                    fail(new IOException("no address for resource " + task.getResId()), ERROR_NO_URL);
                    return;
                }
                updateTask(ResourceTaskEntity.STATUS_DOWNLOAD);
                success = transfer(new URL(address));
            } catch (IOException e) {
                fail(e, isNoSpace(e) ? ERROR_NO_SPACE : ERROR_NETWORK);
            } finally {
                synchronized (DownloadManager.this) {
                    // A download deleted meanwhile (deleteResourceIdentities) is no longer in
                    // downloads, and its task row must not be stored again.
                    boolean current = downloads.get(task.getResId()) == this;
                    if (current) {
                        downloads.remove(task.getResId());
                    }
                    if (current && !success && !ResourceTaskEntity.STATUS_COMPLETE.equals(task.getStatus())) {
                        task.setStatus(STATUS_PAUSE);
                        save(task);
                    }
                }
                EventBus.postEvent(new ResourceTaskEvent(task));
                if (success) {
                    EventBus.postEvent(new DownloadStatusEvent());
                }
                for (DownloadTaskListener listener : listeners) {
                    listener.onExit(task, success);
                }
            }
        }

        /**
         * Writes the file, going on from the temporary file when the server answers a range; true
         * when it is complete, false when stopped.
         */
        private boolean transfer(URL url) throws IOException {
            File file = new File(task.getLocalPath());
            File temp = new File(task.getLocalPath() + TEMP_SUFFIX);
            FileFetcher.makeParent(file);
            FileFetcher.RangeTransfer transfer = new FileFetcher.RangeTransfer(PROGRESS_INTERVAL_MS) {
                @Override
                boolean isStopped() {
                    return stopped;
                }

                @Override
                void onAnswered() {
                    if (total >= 0) {
                        task.setTotalLength(total);
                    }
                }

                @Override
                void onProgress() {
                    task.setDownLength(fetched);
                    synchronized (DownloadManager.this) {
                        if (downloads.get(task.getResId()) == Download.this) {
                            save(task);
                        }
                    }
                    for (DownloadTaskListener listener : listeners) {
                        listener.onProgress(task, fetched, total);
                    }
                }
            };
            if (!transfer.run(url, temp)) {
                task.setDownLength(transfer.fetched);
                return false;
            }
            FileFetcher.moveInto(temp, file);
            long written = transfer.fetched;
            task.setDownLength(written);
            task.setTotalLength(written);
            updateTask(ResourceTaskEntity.STATUS_COMPLETE);
            for (DownloadTaskListener listener : listeners) {
                listener.onProgress(task, written, written);
            }
            return true;
        }

        private void updateTask(Integer status) {
            synchronized (DownloadManager.this) {
                task.setStatus(status);
                if (downloads.get(task.getResId()) == this) {
                    save(task);
                }
            }
            EventBus.postEvent(new ResourceTaskEvent(task));
        }

        private void fail(Exception e, int code) {
            Logger.w(TAG, "download of resource " + task.getResId() + " failed: " + e.getMessage());
            for (DownloadTaskListener listener : listeners) {
                listener.onError(task, e, code);
            }
        }
    }

    // ---- storage ----

    /**
     * The file of a resource: the download folder, then the MD5 of its address with the address's
     * extension, e.g. ".../download/3f2a...e1.mp4".
     */
    String makeLocalPath(ResourceDTO resource) {
        String address = !TextUtils.isEmpty(resource.getDownUrl()) ? resource.getDownUrl() : resource.getContent();
        String name;
        if (TextUtils.isEmpty(address)) {
            name = String.valueOf(resource.getId());
        } else {
            name = Md5Util.getMD5(address) + extensionOf(address);
        }
        return AudioPathUtil.getExternalStorageAndroidDataPath() + File.separator + DOWNLOAD_FOLDER
                + File.separator + name;
    }

    /**
     * ".mp4" for "http://h/a/b.mp4?x=1"; "" when the last part of the path has no extension.
     */
    public static String extensionOf(String address) {
        String path = address;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0) {
            path = path.substring(0, fragment);
        }
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        if (dot <= 0 || dot == last.length() - 1 || last.length() - dot > 6) {
            return "";
        }
        return last.substring(dot);
    }

    private void updateExtras(ResourceIdentityEntity identity, ResourceDTO resource) {
        identity.setResName(resource.getTitle());
        identity.setResType(resource.getType());
        identity.setLength(resource.getLength());
        identity.setSectionId(resource.getPcrId());
        if (resource.getBookId() != null) {
            identity.setEntityId(resource.getBookId());
        }
        identity.setResourceDTO(resource);
    }

    private ResourceIdentityEntity findIdentity(Long pcrId, Long userId, Long resId) {
        if (resId == null) {
            return null;
        }
        List<ResourceIdentityEntity> identities = pcrId == null
                ? queryIdentities(userId, "res_id = ? and pcr_id is null", String.valueOf(resId))
                : queryIdentities(userId, "res_id = ? and pcr_id = ?", String.valueOf(resId), String.valueOf(pcrId));
        return identities.isEmpty() ? null : identities.get(0);
    }

    /**
     * The resource as an identity of it keeps it (any user's); null when none does.
     */
    private ResourceDTO findResource(Long resId) {
        List<ResourceIdentityEntity> identities = query(ResourceIdentityEntity.class, TABLE_IDENTITY,
                "res_id = ?", String.valueOf(resId));
        for (ResourceIdentityEntity identity : identities) {
            ResourceDTO resource = identity.getResourceDTO();
            if (resource != null) {
                return resource;
            }
        }
        return null;
    }

    /**
     * The user's identities (a null user: those without a user) that match where (may be null).
     */
    private List<ResourceIdentityEntity> queryIdentities(Long userId, String where, String... args) {
        String userWhere = userId == null ? "user_id is null" : "user_id = ?";
        String fullWhere = where == null ? userWhere : userWhere + " and " + where;
        List<String> fullArgs = new ArrayList<String>();
        if (userId != null) {
            fullArgs.add(String.valueOf(userId));
        }
        Collections.addAll(fullArgs, args);
        return query(ResourceIdentityEntity.class, TABLE_IDENTITY, fullWhere,
                fullArgs.toArray(new String[fullArgs.size()]));
    }

    private static TableSchema schemaOf(Class<? extends ITableEntity> entityClass) {
        LocalDbManager manager = LocalDbManager.getInstance();
        if (manager == null || manager.getTableSchemas() == null) {
            throw new IllegalStateException("the local database is not set up");
        }
        for (TableSchema schema : manager.getTableSchemas()) {
            if (schema.getEntity() == entityClass) {
                return schema;
            }
        }
        throw new IllegalStateException(entityClass.getSimpleName() + " is not a table of the local database");
    }

    private static SQLiteDatabase database() {
        return LocalDbManager.getInstance().getDbHelper().getWritableDatabase();
    }

    @SuppressWarnings("unchecked")
    private static <T extends ITableEntity> List<T> query(Class<T> entityClass, String table, String where, String... args) {
        TableSchema schema = schemaOf(entityClass);
        List<T> result = new ArrayList<T>();
        Cursor cursor = database().query(table, null, where, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                ITableEntity entity = schema.getInstanceFromCursor(cursor);
                if (entity != null) {
                    result.add((T) entity);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Updates the row of the entity's id, or inserts it and gives the entity the new id.
     */
    private static void save(ITableEntity entity) {
        TableSchema schema = schemaOf(entity.getClass());
        ContentValues values = new ContentValues();
        for (FieldSchema field : schema.getEntityFields()) {
            if ("id".equals(field.getColumnName())) {
                continue;
            }
            String value = field.getVal(entity);
            if (value == null) {
                values.putNull(field.getColumnName());
            } else {
                values.put(field.getColumnName(), value);
            }
        }
        SQLiteDatabase db = database();
        Long id = entity.getLogicId();
        if (id != null && db.update(schema.getTableName(), values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
            return;
        }
        long newId = db.insert(schema.getTableName(), null, values);
        if (newId == -1) {
            Logger.e(TAG, "row of " + schema.getTableName() + " not stored");
            return;
        }
        if (entity instanceof ResourceTaskEntity) {
            ((ResourceTaskEntity) entity).setId(newId);
        } else if (entity instanceof ResourceIdentityEntity) {
            ((ResourceIdentityEntity) entity).setId(newId);
        }
    }

    private static boolean isNoSpace(IOException e) {
        String message = e.getMessage();
        return message != null && (message.contains("ENOSPC") || message.toLowerCase().contains("no space"));
    }

    private static void deleteQuietly(File file) {
        if (file.exists() && !file.delete()) {
            Logger.w(TAG, "cannot delete " + file);
        }
    }
}
