/*
 * Runs process-wide setup when the application is created. It registers a RedPointProvider with
 * RedPointManager, passes the module package name to ModuleLoader, and then calls
 * AppBootstrap.setup.
 */
package com.valrevio.zzm;

import com.valrevio.kdtk.BaseApplication;
import com.valrevio.kdtk.redpoint.RedPointManager;
import com.valrevio.module.ModuleLoader;
import com.valrevio.zzm.ar.AppBootstrap;

public class ZApplication extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		RedPointManager.setup(new RedPointProvider());
		ModuleLoader.setupModules(this,"com.valrevio.module");

		AppBootstrap.setup(this);
	}

}
