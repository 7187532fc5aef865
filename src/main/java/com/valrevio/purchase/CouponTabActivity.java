/*
 * Shows coupons in two tabs, usable and unusable, each page created on demand by createFragment
 * through CouponFragmentFactory. The header option opens the coupon rules page. The activity is
 * passed to the factory when the usable tab is built, and its item click handler looks up the
 * tapped coupon in the first page's adapter, logs the use, then opens it as a web page or as a
 * module list depending on its action type.
 */
package com.valrevio.purchase;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.CouponDTO;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.common.AppConstants;
import com.valrevio.common.activity.BaseTabActivity;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DrawableUtil;
import com.valrevio.kdtk.util.FeedbackNavigator;

/**
 * 优惠券tab页
 */
public class CouponTabActivity extends BaseTabActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView optionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle(getString(R.string.coupon));

        tabBar.setBarVisible(true, this.dividerView, this.dividerView2);
        // Button order matches the createFragment positions: 0 is the usable tab and 1 the
        // unusable one.
        tabBar.addButtons(getString(R.string.label_useful), getString(R.string.label_useless));
        // 设置选项按钮
        setupOptionView();
    }

    @Override
    protected Fragment createFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = CouponFragmentFactory.createUsefulFragment(this);
                break;
            case 1:
                fragment = CouponFragmentFactory.createUselessFragment();
                break;
            // Any other position falls back to the usable tab.
            default:
                fragment = CouponFragmentFactory.createUsefulFragment(this);
                break;
        }
        return fragment;
    }

    private void setupOptionView(){
        optionView = (TextView) findViewById(R.id.option);
        optionView.setVisibility(View.VISIBLE);
        optionView.setText("");
        DrawableUtil.setDrawables(optionView, R.drawable.ic_question, 2);
        optionView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(R.id.option == v.getId()){
            FeedbackNavigator.toWebActivityForAppText(this, getString(R.string.use_rule), getString(R.string.coupon_explain));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        com.yt.ytdeep.client.dto.CouponDTO couponDTO = getCouponAt(position);
        // A coupon without action content has nowhere to go, so the tap is ignored and nothing is
        // logged.
        if (couponDTO == null || TextUtils.isEmpty(couponDTO.getActionContent())) {
            return;
        }

        // 埋点, 有效优惠券使用
        EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_COUPONLIST_USE, couponDTO.getId(), couponDTO.getName());
        // Action types other than website or module are logged but open nothing.
        if (CouponDTO.ACITON_TYPE_WEBSITE.equals(couponDTO.getActionType())) {
            FeedbackNavigator.toWebActivity(this, AppConstants.URL, couponDTO.getActionContent(), null);
        } else if (CouponDTO.ACITON_TYPE_MOUDLE.equals(couponDTO.getActionType())) {
            // For module coupons the action content must be a numeric id; Long.valueOf throws
            // NumberFormatException otherwise.
            Long mId = Long.valueOf(couponDTO.getActionContent());
            FeedbackNavigator.toNewBookResultListActivityForPreparation(this, mId);
        }
    }

    private com.yt.ytdeep.client.dto.CouponDTO getCouponAt(int position) {
        // Position 0 is looked up whichever tab is showing, so items always come from the usable
        // page's adapter; null is returned when that fragment or its adapter does not exist yet.
        String fragTag = this.pagerAdapter.getTagByPosition(0);
        CouponFragmentFactory fragment = (CouponFragmentFactory) getSupportFragmentManager().findFragmentByTag(fragTag);
        return fragment != null && fragment.getAdapter() != null ? fragment.getAdapter().getItem(position) : null;
    }
}
