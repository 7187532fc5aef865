/*
 * Holds the command strings and file-extension lists used to build processing requests, plus a
 * small bean of code, cmd, hash and key with plain accessors.
 */
package com.yt.ytdeep.client.dto;

public class PreFopItemsDTO {
	/**
	 * Ends with a slash so further segments can be appended.
	 */
	public static final String FOP_CMD_M3U8_VIDEO = "avthumb/m3u8/segtime/10/";
	public static final String FOP_CMD_VIDEO = "avthumb/mp4";
	public static final String FOP_CMD_AUDIO = "avthumb/mp3";
	public static final String FOP_CMD_VIDEO_PRE = "vframe/jpg/offset";
	/**
	 * Evaluates to "vframe/jpg/offset/1/w/1280/h/720".
	 */
	public static final String FOP_CMD_VIDEO_THUMB = FOP_CMD_VIDEO_PRE + "/1/w/1280/h/720";
	public static final String FOP_CMD_M3U8_DOMAIN = "domain/";
	public static final String FOP_CMD_M3U8_PATTERN = "pattern/";
	/**
	 * The extensions form one comma-joined string, ".xls,.xlsx,.ods,.csv,.et", so testing a single
	 * extension means splitting on commas.
	 */
	public static final String FOP_CMD_EXCEL_FORMAT = ".xls" + "," + ".xlsx" + "," + ".ods" + "," + ".csv" + "," + ".et";
	public static final String FOP_CMD_DOCUMENT_FORMAT = ".pdf";
	public static final String FOP_CMD_PPT_FORMAT = ".ppt" + "," + ".pptx" + "," + ".odp" + "," + ".dps";
	public static final String FOP_CMD_WORD_FORMAT = ".doc" + "," + ".docx" + "," + ".odt" + "," + ".rtf" + "," + ".wps";
	public static final String FOP_CMD_VIDEO_FORMAT = ".mp4";
	public static final String FOP_CMD_VIDEO_M3U8_FORMAT = ".m3u8";
	public static final String FOP_CMD_AUDIO_FORMAT = ".mp3";
	public static final String FOP_CMD_THUMB_FORMAT = ".png";
	public static final String FOP_CMD_DOCUMENT = "yifangyun_preview/v2/format=pdf";
	/**
	 * Begins with a pipe and ends with a slash, so a name can follow it directly.
	 */
	public static final String FOP_CMD_SAVE_NAME = "|saveas/";

	public static final String FOP_TRANS_THUMB_PRE = "ti";
	public static final String FOP_TRANS_DOCUMENT_PRE = "td";
	public static final String FOP_TRANS_VIDEO_AUDIO_PRE = "tm";

	/**
	 * Boxed, so it stays null until set.
	 */
	private Integer code;

	private String cmd;

	private String hash;

	private String key;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
