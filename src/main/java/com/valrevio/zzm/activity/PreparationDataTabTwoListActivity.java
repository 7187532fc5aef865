/*
 * Shows a tabbed book list for a module fetched by the "prepareId" extra. onCreate hides the tab
 * bar and starts the load. On success, the module name becomes the title, the module's books and
 * flags are merged into the intent extras, and the tabs are initialised. Click-read modules get a
 * bar with two buttons; for other modules the bar stays hidden and the pager is locked.
 * createFragment builds each page from those intent extras plus its own position. Tapping the
 * error view retries the load.
 */
package com.valrevio.zzm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.yt.ytdeep.client.dto.ModuleDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.activity.BaseTabActivity;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.service.ServiceLocator;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.BookListFragment;

import java.io.Serializable;

public class PreparationDataTabTwoListActivity extends BaseTabActivity implements View.OnClickListener {

	private LoadingDataTipsView loadingTips;

	/**
	 * The only type handled here; any other "type" value leaves the screen without loading.
	 */
	public static final int TYPE_CLICK_READ = 0x001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dividerView = findViewById(R.id.view_divider);
		dividerView2 = findViewById(R.id.view_divider_2);
		loadingTips = (LoadingDataTipsView) findViewById(R.id.network_error_tips);
		loadingTips.setOnClickListener(this);

		switch (getType()) {
			case TYPE_CLICK_READ:
				loadModule(false);
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_preparation_data_tab_two;
	}

	@Override
	protected boolean isLazyInit() {
		return true;
	}

	@Override
	protected Fragment createFragment(int position) {
		Fragment fragment = null;
		switch (getType()) {
			case TYPE_CLICK_READ:
				// The position is written into the shared intent right before its extras are read,
				// so the bundle taken at that moment carries this page's index. Page 0 gets
				// type_list 0, page 1 gets 1.
				getIntent().putExtra("type_list", position);
				fragment = BookListFragment.newInstance(getIntent().getExtras());
				break;
		}
		return fragment;
	}

	@Override
	public void onClick(View v) {
		switch (getType()) {
			case TYPE_CLICK_READ:
				loadModule(false);
				break;
		}
	}

	private void loadModule(boolean showCached) {
		loadingTips.showLoading();
		// The bar is hidden at the start of every load, including retries, until the module type
		// decides whether it shows.
		tabBar.setBarVisible(false, dividerView, dividerView2);
		long cid = getIntent().getLongExtra("prepareId", 0);
		ServiceLocator.getInstance().getModuleService().queryById(cid, showCached, new INetDataHandler<ModuleDTO>() {

			@Override
			public void bizSuccess(ModuleDTO data) {
				if (data != null && isAlive) {
					setBarTitle(data.getName());
					// putExtras merges into the existing extras, so "prepareId" and "type" stay
					// available for retries and createFragment.
					getIntent().putExtras(buildArguments(data));
					initTabs();
					loadingTips.hide();
					boolean showBar = ModuleDTO.MODULE_TYPE_CLICK_READ.equals(data.getType());
					if (showBar) {
						tabBar.setBarVisible(true, dividerView, dividerView2);
						tabBar.addButtons(getString(R.string.recommend), getString(R.string.newest));
					} else {
						tabBar.setBarVisible(false, dividerView, dividerView2);
						viewPager.setLocked(true);
					}
					// Tells the pager adapter that its pages changed after the tabs were set up.
					pagerAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public boolean bizFail(RPCResult<ModuleDTO> rpcResult, NetResponse<ModuleDTO> response) {
				if (isAlive) {
					loadingTips.showError();
				}
				return false;
			}
		});
	}

	private int getType() {
		return getIntent().getIntExtra("type", 0);
	}

	private Bundle buildArguments(ModuleDTO moduleDto) {
		Bundle arguments = new Bundle();
		arguments.putString("ids", null);
		arguments.putString("name", moduleDto.getName());
		arguments.putBoolean("isClickRead", ModuleDTO.MODULE_TYPE_CLICK_READ.equals(moduleDto.getType()));
		arguments.putBoolean("showBuyState", true);
		// The cast requires the list returned by getBooks to be Serializable, or it throws.
		arguments.putSerializable("bookDTOs", (Serializable) moduleDto.getBooks());
		return arguments;
	}
}
