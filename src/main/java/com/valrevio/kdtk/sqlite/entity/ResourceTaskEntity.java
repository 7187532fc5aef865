package com.valrevio.kdtk.sqlite.entity;

import com.valrevio.base.sqlite.annotation.TableColumn;
import com.valrevio.base.sqlite.annotation.TableEntity;
import com.valrevio.base.sqlite.entity.ITableEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * The download task of one resource file, shared by every user who downloads that resource:
 * where the file goes, how much of it is written and the task's status.
 */
@TableEntity(tableName="resource_task")
public class ResourceTaskEntity implements ITableEntity {

	/**
	 * Values for status. The download migration in ZzmApplication also writes 2 (waiting) and
	 * 3 (paused).
	 */
	public static final Integer STATUS_COMPLETE = 1;
	public static final Integer STATUS_DOWNLOAD = 5;

	@TableColumn(isPrimaryKey=true)
	private Long id;

	@TableColumn
	private Long resId;

	@TableColumn
	private Long sectionId;

	@TableColumn
	private String localPath;

	@TableColumn
	private Long downLength;

	@TableColumn
	private Long totalLength;

	@TableColumn
	private Integer status;

	public ResourceTaskEntity() {
	}

	/**
	 * The primary key is the logic id.
	 */
	@Override
	public Long getLogicId() {
		return id;
	}

	@Override
	public String getLogicIdColmun() {
		return "id";
	}

	@Override
	public List<String> upgradeSchemas() {
		return null;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getResId() {
		return resId;
	}

	public void setResId(Long resId) {
		this.resId = resId;
	}

	public Long getSectionId() {
		return sectionId;
	}

	public void setSectionId(Long sectionId) {
		this.sectionId = sectionId;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public Long getDownLength() {
		return downLength;
	}

	public void setDownLength(Long downLength) {
		this.downLength = downLength;
	}

	public Long getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(Long totalLength) {
		this.totalLength = totalLength;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * The length in bytes of the complete local file, for the viewing log; null while there is none.
	 */
	public Integer getFileLength() {
		File file = getCompleteFile();
		return file == null ? null : (int) Math.min(file.length(), Integer.MAX_VALUE);
	}

	/**
	 * The MD5 (lower-case hex) of the complete local file, for the viewing log; "" while there is
	 * none or it cannot be read.
	 */
	public String getFileMd5() {
		File file = getCompleteFile();
		if (file == null) {
			return "";
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (IOException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing left to do
				}
			}
		}
	}

	/**
	 * The local file when the task is complete and the file is there, else null.
	 */
	private File getCompleteFile() {
		if (!STATUS_COMPLETE.equals(status) || localPath == null) {
			return null;
		}
		File file = new File(localPath);
		return file.isFile() ? file : null;
	}
}
