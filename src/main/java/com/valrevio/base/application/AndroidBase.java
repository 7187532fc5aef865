package com.valrevio.base.application;

import android.content.Context;

import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.httpcache.CacheEntity;
import com.valrevio.base.httpcache.DefaultHttpCacheHandler;
import com.valrevio.base.sdk.IErrorHandler;
import com.valrevio.base.sdk.IRPCService;
import com.valrevio.base.sdk.RPCConfig;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.ITableEntity;
import com.valrevio.base.sqlite.entity.UserNetDetailEntity;
import com.valrevio.base.tool.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础库入口: holds the application context for the base library, and sets the library up from the
 * application's AppConfig (init).
 */
public class AndroidBase {

    private static final String TAG = "AndroidBase";

    private static Context baseContext;

    /**
     * The application context given to init; null before init.
     */
    public static Context getBaseContext() {
        return baseContext;
    }

    /**
     * The one instance of a @SingleBean class, created through BeanManager on first use.
     */
    public static <T> T getSignleBean(Class cls) {
        return BeanManager.getBean(cls);
    }

    /**
     * Sets the base library up from config; the application calls it once at start, after filling
     * config in. In order: the context, config as the AppConfig bean, the local database with the
     * library's own tables and config's table entities, an RPCEngine on config's host, timeout,
     * attach handler, error handlers and http cache handlers, the library's own cache handler among them
     * (the RPCEngine bean), one bean per
     * RPC service class bound to that engine, then config's single beans.
     */
    public static void init(AppConfig config) {
        baseContext = config.getContext().getApplicationContext();
        try {
            BeanManager.setBean(config);
        } catch (Exception e) {
            throw new IllegalStateException("AppConfig bean", e);
        }

        // The engine keeps this very list, so handlers added to config later still reach it.
        if (config.getErrorHandlers() == null) {
            config.setNetErrorHandlers(new ArrayList<IErrorHandler>());
        }

        List<Class<? extends ITableEntity>> tables = new ArrayList<Class<? extends ITableEntity>>();
        tables.add(UserNetDetailEntity.class);
        tables.add(CacheEntity.class);
        tables.addAll(config.getTableEntitys());
        LocalDbManager dbManager = LocalDbManager.getInstance(baseContext, config.getSqliteDbName(),
                config.getSqliteVersion());
        dbManager.registerTableEntitys(tables);
        dbManager.registerOver();
        dbManager.initTableIfNotExist();

        RPCConfig rpcConfig = new RPCConfig();
        rpcConfig.setHost(config.getHost());
        rpcConfig.setNetTimeOut(config.getNetTimeOut());
        rpcConfig.setAttachHandler(config.getAttachHandler());
        rpcConfig.setErrorHandlers(config.getErrorHandlers());
        // The library's own http cache, on the cache_entity table above.
        config.addHttpCacheHandler(DefaultHttpCacheHandler.class);
        RPCEngine engine = new RPCEngine(config.getHttpCacheHandlers(), rpcConfig);
        try {
            BeanManager.setBean(engine);
        } catch (Exception e) {
            throw new IllegalStateException("RPCEngine bean", e);
        }

        // A class that cannot be made is logged and left out; the others still come up.
        for (Class<? extends IRPCService> serviceClass : config.getRpcServices()) {
            try {
                IRPCService service = serviceClass.newInstance();
                service.setEngine(engine);
                BeanManager.setBean(service);
            } catch (Exception e) {
                Logger.e(TAG, "rpc service " + serviceClass.getName(), e);
            }
        }
        for (Class singleBean : config.getSingleBeans()) {
            if (BeanManager.getBean(singleBean) == null) {
                Logger.e(TAG, "single bean " + singleBean.getName() + " could not be made");
            }
        }
    }
}
