/*
 * Builds the order detail screen in code rather than from a layout file: a vertical LinearLayout
 * holding the common header and a full-size FrameLayout with id fl_container. An
 * OrderDetailFragment created from the intent extras goes into that container. The fragment
 * reference is kept so back presses can be forwarded to it after the activity's own handling.
 */
package com.valrevio.purchase;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity3 {
    private OrderDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout contentView = createContentLayout();
        contentView.addView(createHeadView(contentView));
        contentView.addView(createContainer());
        setContentView(contentView);

        setHeadTitle(getString(R.string.title_order_detail));

        // After recreation the fragment manager has already restored the fragment into the
        // container, so it is looked up first and created only when absent.
        fragment = (OrderDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (fragment == null) {
            fragment = OrderDetailFragment.newInstance(getIntent().getExtras());
            // commitAllowingStateLoss lets the commit go through even after state was saved, at
            // the cost of losing this transaction if the activity is later restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first, so the fragment is told about the back press after the
        // activity has processed it.
        super.onBackPressed();
        if (fragment != null) {
            this.fragment.onBackPressed();
        }
    }

    private LinearLayout createContentLayout() {
        LinearLayout linearLayout = new LinearLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    private View createHeadView(ViewGroup viewGroup) {
        View headView = getLayoutInflater().inflate(R.layout.common_head1, viewGroup, false);
        return headView;
    }

    private FrameLayout createContainer() {
        FrameLayout frameLayout = new FrameLayout(this);
        // This id must match the one used by findFragmentById and replace in onCreate, or the
        // fragment has no container.
        frameLayout.setId(R.id.fl_container);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(params);
        return frameLayout;
    }
}
