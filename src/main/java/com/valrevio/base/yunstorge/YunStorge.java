package com.valrevio.base.yunstorge;

import java.io.File;
import java.util.Map;

/**
 * Outcomes arrive through the handlers rather than a return value; QiNiuStorge accepts either
 * handler as null.
 */
public interface YunStorge {
	
	/**
	 * Key in authInfo whose String value QiNiuStorge requires; without it, save throws.
	 */
	String AUTH_INFO_TOKEN = "token";
	
	/**
	 * 保存文件
	 * @param file
	 * @param saveName
	 * @param host 返回路径前缀（选填）
	 * @param authInfo
	 * @param resultHandler
	 * @param progressHandler
	 * @throws Exception
	 */
	public void save(File file, String saveName, String host, Map<String, Object> authInfo, StorgeResultHandler resultHandler, StorgeProgressHandler progressHandler) throws Exception;
	
	/**
	 * 保存文件
	 * @param data
	 * @param saveName
	 * @param host 返回路径前缀（选填）
	 * @param authInfo
	 * @param resultHandler
	 * @param progressHandler
	 * @throws Exception
	 */
	public void save(byte[] data, String saveName, String host, Map<String, Object> authInfo, StorgeResultHandler resultHandler, StorgeProgressHandler progressHandler) throws Exception;
	
}
