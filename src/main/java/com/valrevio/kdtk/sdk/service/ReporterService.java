/*
 * Uploads the user network detail rows stored in the local database and then clears them.
 * reportUserNetFailed first reads the highest rowid in user_net_detail, then reads the stored
 * entities, converts each one to a DTO and sends the list. On a reply whose text is "true", it
 * deletes rows up to that rowid. Nothing is sent when no rows are read.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.UserNetDetailDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.base.sqlite.entity.UserNetDetailEntity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ReporterService extends BaseRPCService {

    private static final String ADD = "/usernetdetailservice/adds.do";

  
    public void reportUserNetFailed() {
        // The bound is read before the rows, and is final so the anonymous handler can use it
        // after the request returns.
        final long maxRowId = queryMaxRowId();
        List<UserNetDetailDTO> reqParams = makeUserNetParams();
        if (CollectionUtils.isNotEmpty(reqParams)) {
            engine.callPRCWithHandler(ADD, false, reqParams, new INetDataHandler<BaseType>() {

                @Override
                public void bizSuccess(BaseType result) {
                    // The result text must equal "true" exactly; any other reply leaves the stored
                    // rows in place. The delete removes only rows present when the upload began;
                    // rows stored later are kept for the next upload.
                    if (result != null && "true".equals(result.getResult())) {
                        // 清除记录
                        LocalDbManager.getInstance().getDbHelper().getWritableDatabase()
                                .execSQL("DELETE FROM user_net_detail WHERE rowid <= ?",
                                        new Object[] { maxRowId });
                    }
                }

                // Leaves the table untouched and returns false, so after a failed upload the rows
                // stay stored for the next call.
                @Override
                public boolean bizFail(RPCResult<BaseType> rpcResult,
                        NetResponse<BaseType> netResponse) {
                    return false;
                }
            });
        }
    }

    private long queryMaxRowId() {
        Cursor cursor = LocalDbManager.getInstance().getDbHelper().getWritableDatabase()
                .rawQuery("SELECT MAX(rowid) FROM user_net_detail", null);
        try {
            // An empty cursor gives 0. The finally block closes the cursor even if reading throws.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    private List<UserNetDetailDTO> makeUserNetParams() {
        // Returns null rather than an empty list when no rows are read. The caller's isNotEmpty
        // check treats both cases the same, so no request goes out.
        List<UserNetDetailDTO> reqParams = null;
        AndroidQuery query = new AndroidQuery();
        List<UserNetDetailEntity> list = LocalDbManager.getInstance().querySingleTable(query,
                UserNetDetailEntity.class);
        if (CollectionUtils.isNotEmpty(list)) {
            reqParams = new ArrayList<UserNetDetailDTO>();
            for (UserNetDetailEntity entity : list) {
                reqParams.add(UserNetDetailEntity.fromUserNetDetail(entity));
            }
        }
        return reqParams;
    }


}
