/*
 * Content provider whose table registration only calls the base class's own registration.
 */
package com.valrevio.zzm.provider;

import com.valrevio.kdtk.provider.BaseContentProvider;

public class ZContentProvider extends BaseContentProvider {

	@Override
	protected void registerTableProviders() {
		super.registerTableProviders();
	}
}
