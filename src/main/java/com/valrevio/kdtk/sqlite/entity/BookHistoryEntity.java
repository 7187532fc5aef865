/*
 * Stores and reads one user's book-resource history in the book_history table through the app's
 * content provider, never by opening the database directly. saveToDatabase is the entry point for
 * writes: it calls queryFromDatabase to find an existing row for the same resource and current
 * user, then fills the entity with updateFieldsFromDTO and inserts or updates the row using
 * toContentValues. Reads go the other way, turning each cursor row into an entity with
 * updateFieldsFromCursor. Every static query, upsert and delete is limited to the user id returned
 * by FeedbackNavigator.getUserInfo(), so rows written under one user are not found under another.
 */
package com.valrevio.kdtk.sqlite.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.provider.SQLiteProvider;
import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;
import com.valrevio.kdtk.util.FeedbackNavigator;

import java.util.ArrayList;
import java.util.List;

@TableEntity(tableName="book_history", version=1)
public class BookHistoryEntity implements ITableEntity {

	/**
	 * Each static method appends this to SQLiteProvider's base URI, so it must keep naming the
	 * same table as the annotation above.
	 */
	public static String TABLE = "book_history";
	public static String COLUMN_ID = "_id";
	public static String COLUMN_STATE = "state";
	public static String COLUMN_USERID = "userId";
	public static String COLUMN_BOOKID = "bookId";
	public static String COLUMN_RESID = "resId";
	/**
	 * The gmtScan field is stored in the column named "gmtCreate", and the paged query sorts on
	 * this column.
	 */
	public static String COLUMN_GMTSCAN = "gmtCreate";
	public static String COLUMN_DTO = "dto";
	public static String COLUMN_EXT = "ext";

	/**
	 * The id is filled only by updateFieldsFromCursor, so an entity returned from the insert
	 * branch of saveToDatabase keeps a null id.
	 */
	@TableColumn(name="_id", isPrimaryKey=true)
	private Long id;

	/**
	 * The update in saveToDatabase uses this value in its "_id=" where clause.
	 */
	@Override
	public Long getLogicId() {
		return id;
	}

	@Override
	public String getLogicIdColmun() {
		return "_id";
	}

	@Override
	public List<String> upgradeSchemas() {
		return null;
	}

	@TableColumn(name="state")
	private Integer state;
	
	@TableColumn(name="userId")
	private Long userId;
	
	@TableColumn(name="bookId")
	private Long bookId;
	
	@TableColumn(name="resId")
	private Long resId;
	
	@TableColumn(name="gmtCreate")
	private Long gmtScan;
	
	@TableColumn(name="dto")
	private String dto;

	@TableColumn(name="ext")
	private String ext;

	public Integer getState() {
		return state;
	}

	public void setState(Integer state) {
		this.state = state;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getBookId() {
		return bookId;
	}

	public void setBookId(Long bookId) {
		this.bookId = bookId;
	}

	public Long getResId() {
		return resId;
	}

	public void setResId(Long resId) {
		this.resId = resId;
	}

	public Long getGmtScan() {
		return gmtScan;
	}

	public void setGmtScan(Long gmtScan) {
		this.gmtScan = gmtScan;
	}

	public String getDto() {
		return dto;
	}

	public void setDto(String dto) {
		this.dto = dto;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public BookHistoryEntity() {

	}

	/**
	 * Only non-null fields are put, and id is never put, so an update leaves the columns of null
	 * fields unchanged. For example, an entity with only bookId 7 and resId 3 set yields exactly
	 * two pairs.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		if (dto != null)
			cv.put(COLUMN_DTO, dto);
		if (ext != null)
			cv.put(COLUMN_EXT, ext);
		if (userId != null)
			cv.put(COLUMN_USERID, userId);
		if (bookId != null)
			cv.put(COLUMN_BOOKID, bookId);
		if (resId != null)
			cv.put(COLUMN_RESID, resId);
		if (state != null)
			cv.put(COLUMN_STATE, state);
		if (gmtScan != null)
			cv.put(COLUMN_GMTSCAN, gmtScan);
		return cv;
	}
	
	/**
	 * The argument must be non-null. Only bookId, resId and dto change here; state, userId and
	 * gmtScan keep their values. The whole DTO is stored as a fastjson string.
	 */
	public void updateFieldsFromDTO(ResourceDTO dto) {
		this.bookId = dto.getBookId();
		this.resId = dto.getId();
		this.dto = JSON.toJSONString(dto);
	}

	/**
	 * The cursor must already be on a row that has every column, which holds because both queries
	 * pass a null projection. The primitive getters are autoboxed, so no field is null after this
	 * call.
	 */
	public void updateFieldsFromCursor(Cursor c) {
		id = c.getLong(c.getColumnIndex(COLUMN_ID));
		bookId = c.getLong(c.getColumnIndex(COLUMN_BOOKID));
		resId = c.getLong(c.getColumnIndex(COLUMN_RESID));
		dto = c.getString(c.getColumnIndex(COLUMN_DTO));
		ext = c.getString(c.getColumnIndex(COLUMN_EXT));
		gmtScan = c.getLong(c.getColumnIndex(COLUMN_GMTSCAN));
		userId = c.getLong(c.getColumnIndex(COLUMN_USERID));
		state = c.getInt(c.getColumnIndex(COLUMN_STATE));		
	}
	
	/**
	 * A null or non-positive book id returns null without touching the database; for example, a
	 * bookId of 0 stops here. Provider exceptions are printed and swallowed, so a non-null result
	 * does not prove the row was written.
	 */
	public static BookHistoryEntity saveToDatabase(Context context, ResourceDTO dto) {
		if (dto.getBookId() == null || dto.getBookId() <= 0)
			return null;
		
		// Existing rows are matched by resource id for the current user, not by book id, so there
		// is at most one row per resource for each user.
		BookHistoryEntity entity = queryFromDatabase(context, dto.getId());
		if (entity == null) {
			entity = new BookHistoryEntity();
			entity.setState(0);
			entity.updateFieldsFromDTO(dto);
			entity.setGmtScan(System.currentTimeMillis());
            // This has to be the same user id that the queries filter on, or later lookups will
            // not find the row.
            entity.setUserId(FeedbackNavigator.getUserInfo().getUserId());
			ContentValues cv = entity.toContentValues();
			try {
				Uri uri = Uri.withAppendedPath(SQLiteProvider.getBaseContentUri(context), BookHistoryEntity.TABLE);
				context.getContentResolver().insert(uri, cv);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Every field of an existing entity came from the cursor and so is non-null, which
			// means the update writes all columns back with the refreshed dto and time.
			entity.updateFieldsFromDTO(dto);
			entity.setGmtScan(System.currentTimeMillis());
			ContentValues cv = entity.toContentValues();
			try {
				Uri uri = Uri.withAppendedPath(SQLiteProvider.getBaseContentUri(context), BookHistoryEntity.TABLE);
				context.getContentResolver().update(uri, cv, COLUMN_ID + "=" + entity.getLogicId(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}
	
	/**
	 * Returns null when nothing matches or on any error. The cursor is closed in every case.
	 */
	public static BookHistoryEntity queryFromDatabase(Context context, Long resId) {
		BookHistoryEntity entity = null;
		Cursor c = null;
		try {
			Uri uri = Uri.withAppendedPath(SQLiteProvider.getBaseContentUri(context), BookHistoryEntity.TABLE);
			// A null resId is concatenated as "resId = null", which matches no row in SQL, so the
			// result is null.
			c = context.getContentResolver().query(uri, null, 
                    BookHistoryEntity.COLUMN_RESID + " = " + resId + " and "+
                    BookHistoryEntity.COLUMN_USERID + " = "+ FeedbackNavigator.getUserInfo().getUserId(), null, null);
			// Only the first matching row is read.
			if (c!=null && c.moveToFirst()) {
				entity = new BookHistoryEntity();
				entity.updateFieldsFromCursor(c);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if (c != null)
				c.close();
		}
		return entity;
	}

	/**
	 * Returns one page of the current user's history for a book, newest first.
	 */
	public static List<BookHistoryEntity> queryFromDatabase(Context context, Long bookId, int pos, int limit) {
		List<BookHistoryEntity> entityList = null;
		Cursor c = null;

		try {
			Uri uri = Uri.withAppendedPath(SQLiteProvider.getBaseContentUri(context), BookHistoryEntity.TABLE);
			// The sort order string also carries LIMIT and OFFSET. For example, pos 20 and limit
			// 10 give the 21st through 30th newest rows.
			c = context.getContentResolver().query(uri, null,
                    COLUMN_USERID + " = " + FeedbackNavigator.getUserInfo().getUserId() + " and "+
					COLUMN_BOOKID + " = " + bookId, null,
						COLUMN_GMTSCAN + " desc limit " + limit + " offset " +
								pos);
			// An empty page leaves the list null rather than empty, so callers have to check for
			// null.
			if (c!=null && c.moveToFirst()) {
				entityList = new ArrayList<BookHistoryEntity>();
				do {
					BookHistoryEntity entity = new BookHistoryEntity();
					entity.updateFieldsFromCursor(c);
					entityList.add(entity);
				} while(c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// a partly read page is not returned
			entityList = null;
		}finally {
			if (c != null)
				c.close();
		}
		return entityList;
	}


	/**
	 * Removes every history row of the given book for the current user. Failures are printed and
	 * ignored.
	 */
	public static void deleteFromDatabase (Context context, Long bookId) {
		try {
			Uri uri = Uri.withAppendedPath(SQLiteProvider.getBaseContentUri(context), BookHistoryEntity.TABLE);
			context.getContentResolver().delete(uri, BookHistoryEntity.COLUMN_USERID + " = "+ FeedbackNavigator.getUserInfo().getUserId()
					+ " and " +
                    BookHistoryEntity.COLUMN_BOOKID + " = " + bookId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
