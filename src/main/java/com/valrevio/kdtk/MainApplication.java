package com.valrevio.kdtk;

import com.valrevio.base.AppConfig;
import com.valrevio.base.application.MrApplication;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.download.ITaskManager;

/**
 * The application layer of the kdtk library: it switches the server the app talks to, and names the
 * manager of the app's background download tasks, which the app's own application class gives.
 */
public abstract class MainApplication extends MrApplication {

    private static final String TAG = "MainApplication";

    /**
     * Points every later request at newHost (e.g. a preview server): the RPC engine is rebuilt on
     * it and AppConfig keeps it. A blank host is ignored. The AppConfig.HOST_PROPERTY setting, when
     * given, still wins over it.
     */
    public void changeHost(String newHost) {
        if (newHost == null || newHost.trim().length() == 0) {
            return;
        }
        RPCEngine engine = BeanManager.getBean(RPCEngine.class);
        if (engine != null) {
            engine.getConfig().setHost(newHost);
            engine.reInit(engine.getConfig());
        }
        AppConfig config = BeanManager.getBean(AppConfig.class);
        if (config != null) {
            config.setHost(newHost);
        }
        Logger.d(TAG, "host changed to " + newHost);
    }

    /**
     * The manager of the app's background download tasks.
     */
    public abstract ITaskManager getITaskManager();
}
