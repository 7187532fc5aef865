/*
 * Implements YunStorge by passing a File or a byte array, the save name and the token from
 * authInfo to uploadManager.put, then turning its completion callback into StorgeResultHandler
 * calls and its progress callback into StorgeProgressHandler calls. Both overloads run the same
 * steps in order: check for the token, build options only when a progress handler is given, start
 * the upload, and on completion report either success with a host-prefixed key or fail with the
 * original input.
 */
package com.valrevio.base.yunstorge;

import com.ralriro.tool.StringUtil;
import com.f.a.c.i;
import com.f.a.d.g_2;
import com.f.a.d.h;
import com.f.a.d.j;
import com.f.a.d.k;
import com.valrevio.base.beanmanager.SingleBean;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

@SingleBean
public class QiNiuStorge implements YunStorge {
	
	/**
	 * Created with the object and shared by both overloads.
	 */
	j uploadManager = new j();

	@Override
	public void save(final File file, final String saveName, final String host, final Map<String, Object> authInfo, final StorgeResultHandler resultHandler, final StorgeProgressHandler progressHandler) throws Exception {
		// Throws before any upload starts when authInfo is null or has no token key; a token value
		// that is not a String fails the cast below with ClassCastException.
		if (authInfo == null || !authInfo.containsKey(AUTH_INFO_TOKEN)) {
			throw new Exception("缺少认证信息");
		}
		
		String token = (String) authInfo.get(AUTH_INFO_TOKEN);
		
		k options = null;
		
		if (progressHandler != null) {
			options = new k(null, null, false, new h() {
				@Override
                public void progress(String key, double percent) {
					progressHandler.progress(key, percent);
                }
            }, null);
		}
		
		uploadManager.put(file, saveName, token, new g_2() {
            
            @Override
            public void complete(String key, i info, JSONObject response) {
            	// A null resultHandler ignores the outcome. On success fileMd5 is always null
            	// here. Host joining: host "img" and key "a.png" give "img/a.png", host "img/"
            	// gives the same, and a blank host gives "a.png".
            	if (resultHandler != null) {
            		if (info.isOK()) {
            			if (StringUtil.isNotBlank(host)) {
            				if (host.endsWith("/")) {
            					resultHandler.success(host + key, null);
            				} else {
            					resultHandler.success(host + "/" + key, null);
            				}
            			} else {
            				resultHandler.success(key, null);
            			}
    				} else {
    					// The File overload reports the file with null data, and the byte overload
    					// reports a null file with the data. The error code is info.k_3 joined to
    					// an empty string, so it always reaches fail as a String.
    					resultHandler.fail(file, null, saveName, info.o, info.k_3 + "");
    				}
            	}
            }
        }, options);
	}

	@Override
	public void save(final byte[] data, final String saveName, final String host, final Map<String, Object> authInfo, final StorgeResultHandler resultHandler, final StorgeProgressHandler progressHandler) throws Exception {
		if (authInfo == null || !authInfo.containsKey(AUTH_INFO_TOKEN)) {
			throw new Exception("缺少认证信息");
		}
		
		String token = (String) authInfo.get(AUTH_INFO_TOKEN);
		
		k options = null;
		
		if (progressHandler != null) {
			options = new k(null, null, false, new h() {
				@Override
                public void progress(String key, double percent) {
					progressHandler.progress(key, percent);
                }
            }, null);
		}
		
		uploadManager.put(data, saveName, token, new g_2() {
            
            @Override
            public void complete(String key, i info, JSONObject response) {
            	if (resultHandler != null) {
    				if (info.isOK()) {
    					if (StringUtil.isNotBlank(host)) {
            				if (host.endsWith("/")) {
            					resultHandler.success(host + key, null);
            				} else {
            					resultHandler.success(host + "/" + key, null);
            				}
            			} else {
            				resultHandler.success(key, null);
            			}
    				} else {
    					resultHandler.fail(null, data, saveName, info.o, info.k_3 + "");
    				}
            	}
            }
        }, options);
	}

}
