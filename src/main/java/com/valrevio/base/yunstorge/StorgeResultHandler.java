/*
 * Receives an upload's outcome: the stored path, or the failed input with message and code.
 */
package com.valrevio.base.yunstorge;

import java.io.File;

public interface StorgeResultHandler {
	
	public void success(String path, String fileMd5);
	
	public void fail(File file, byte[] data, String saveName, String message, String errorCode);

}
