/*
 * Uses the base content provider's table registration and registers no providers of its own.
 */
package com.valrevio.zzm.lib.provider;

import com.valrevio.kdtk.provider.BaseContentProvider;

public class ZContentProvider extends BaseContentProvider {
  @Override
  protected void registerTableProviders() {
    super.registerTableProviders();

    // 在此注册Provider

  }
}
