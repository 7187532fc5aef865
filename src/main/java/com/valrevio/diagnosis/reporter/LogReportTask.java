package com.valrevio.diagnosis.reporter;

import android.content.Context;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.Logger;
import com.valrevio.diagnosis.model.ResourceViewLog;
import com.valrevio.diagnosis.persistance.ResourceViewLogDbHelper;
import com.valrevio.kdtk.sdk.service.ResViewLogService;

import java.sql.SQLException;
import java.util.List;

/**
 * Reports the stored viewing logs whose viewing has ended to the server in one batch
 * (ResViewLogService.adds) and deletes them, with their events, once the server has them. One
 * batch at a time: while one is on its way, another report does nothing.
 */
public class LogReportTask {

    private static final String TAG = "LogReportTask";

    private final ResourceViewLogDbHelper dbHelper;
    private final Context context;

    public LogReportTask(ResourceViewLogDbHelper dbHelper, Context context) {
        this.dbHelper = dbHelper;
        this.context = context;
    }

    /**
     * How many logs wait to be reported.
     */
    public long logRowsAvailable() throws SQLException {
        return dbHelper.countReadyLogs();
    }

    public void reportLogs() throws SQLException {
        final ResViewLogService service = BeanManager.getBean(ResViewLogService.class);
        if (service == null || service.isAdding()) {
            return;
        }
        final List<ResourceViewLog> logs = dbHelper.queryReadyLogs();
        if (logs.isEmpty()) {
            return;
        }
        service.setAdding(true);
        service.adds(logs.toArray(new ResourceViewLog[logs.size()]), new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType baseType) {
                service.setAdding(false);
                try {
                    dbHelper.deleteLogs(logs);
                    Logger.d(TAG, "reported " + logs.size() + " viewing logs");
                } catch (SQLException e) {
                    Logger.e(TAG, "could not delete the reported logs", e);
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                service.setAdding(false);
                Logger.w(TAG, "viewing logs not reported, kept for the next time");
                return true;
            }
        });
    }
}
