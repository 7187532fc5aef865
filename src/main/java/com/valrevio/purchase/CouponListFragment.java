package com.valrevio.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.CouponService;
import com.valrevio.kdtk.util.DensityUtil;
import com.yt.ytdeep.client.dto.CouponDTO;

import java.util.List;

/**
 * Choosing a coupon for an order (CouponChoiceListActivity): the user's usable coupons, those that
 * take off more than the order's price ("price", fen) left out, and "不使用优惠券". The choice goes
 * back to the order as the result "coupon" (none: no coupon).
 */
public class CouponListFragment extends Fragment {

    public static final String EXTRA_COUPON = "coupon";
    public static final String EXTRA_PRICE = "price";

    private CouponAdapter adapter;
    private TextView emptyView;

    public static CouponListFragment newInstance(Bundle extras) {
        CouponListFragment fragment = new CouponListFragment();
        fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = DensityUtil.dp2px(context.getResources(), 14);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView none = new TextView(context);
        none.setText("不使用优惠券");
        none.setPadding(pad, pad, pad, pad);
        none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(null);
            }
        });
        page.addView(none);
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(pad, pad, pad, pad);
        emptyView.setText("暂无可用优惠券");
        emptyView.setVisibility(View.GONE);
        page.addView(emptyView);
        ListView listView = new ListView(context);
        adapter = new CouponAdapter(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(adapter.getItem(position));
            }
        });
        page.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        load();
        return page;
    }

    void load() {
        final long price = getArguments() == null ? 0L : getArguments().getLong(EXTRA_PRICE, 0L);
        CouponService service = BeanManager.getBean(CouponService.class);
        service.list("true", new INetDataHandler<List<CouponDTO>>() {
            @Override
            public void bizSuccess(List<CouponDTO> coupons) {
                adapter.clear();
                if (coupons != null) {
                    for (CouponDTO coupon : coupons) {
                        long amount = coupon.getAmount() == null ? 0L : coupon.getAmount();
                        if (price <= 0 || amount <= price) {
                            adapter.appendItem(coupon);
                        }
                    }
                }
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean bizFail(RPCResult<List<CouponDTO>> rpcResult, NetResponse<List<CouponDTO>> response) {
                emptyView.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    void choose(CouponDTO coupon) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent data = new Intent();
        if (coupon != null) {
            data.putExtra(EXTRA_COUPON, coupon);
        }
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
