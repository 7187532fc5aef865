/*
 * Subclasses the RNFetchBlob package so every processData call is handed unchanged to
 * AppEnv.processFetchBlobData.
 */
package cn.valnevel.saas;

import cn.valnevel.saas.util.AppEnv;

import com.RNFetchBlob.RNFetchBlobPackage;

public class FetchBlobDataWriter extends RNFetchBlobPackage {
    @Override
    public void processData(byte[] buf, int req, int len) {
        AppEnv.processFetchBlobData(buf, req, len);
    }
}
