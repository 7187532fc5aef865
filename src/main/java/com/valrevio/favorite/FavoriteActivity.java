/*
 * Hosts a favourites screen for video and sound items, with its layout built in code. onCreate
 * builds a root RelativeLayout, places a container frame under the header bar and inflates the
 * header into the root. It then hands the header's option text and back image to a new
 * FavoriteFragment before placing that fragment in the container.
 */
package com.valrevio.favorite;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.UserFavoriteDTO;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DisplayUtil;

/**
 * <pre>
 * @description:			我的收藏
 * </pre>
 */
public class FavoriteActivity extends BaseActivity {

	private FavoriteFragment favoriteFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout rootLayout = new RelativeLayout(this);
		// Only from API 19 does the root pad itself for system bars.
		if (Build.VERSION.SDK_INT >= 19) {
			rootLayout.setFitsSystemWindows(true);
		}
		FrameLayout frame = new FrameLayout(this);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The bar_top id comes from the header inflated below, and RelativeLayout resolves the
		// rule once both children are present.
		param.addRule(RelativeLayout.BELOW, R.id.bar_top);
		param.topMargin = DisplayUtil.d2p(10);
		frame.setLayoutParams(param);
		// The fragment transaction targets this id, so it must be set before replace runs.
		frame.setId(R.id.fl_container);
		rootLayout.addView(frame);

		// The header goes inside rootLayout, which is why the findViewById calls on rootLayout
		// below can find option and img_back.
		View.inflate(this, R.layout.view_common_head_shadow, rootLayout);

		TextView textOption = (TextView) rootLayout.findViewById(R.id.option);
		textOption.setText("编辑");
		textOption.setTextColor(ContextCompat.getColorStateList(this,R.color.selector_text_white));
		textOption.setVisibility(View.VISIBLE);

		ImageView backView = (ImageView) rootLayout.findViewById(R.id.img_back);

		setContentView(rootLayout);

		favoriteFragment = FavoriteFragment.newInstance(new int[]{UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_VIDEO, UserFavoriteDTO.USERFAVORITE_TARGETTYPE_RES_SOUND});
		favoriteFragment.setManageButtonView(textOption);
		favoriteFragment.setBackView(backView);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, favoriteFragment).commit();
		setHeadTitle("我的收藏");
	}

	/**
	 * Leaves the bundle empty and skips the base call, so onCreate builds a new fragment each
	 * time.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}
	 

}
