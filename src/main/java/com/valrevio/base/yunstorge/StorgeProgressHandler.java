/*
 * Receives upload progress, which QiNiuStorge forwards with the stored key as saveName.
 */
package com.valrevio.base.yunstorge;

public interface StorgeProgressHandler {
	
	public void progress(String saveName, double percent);

}
