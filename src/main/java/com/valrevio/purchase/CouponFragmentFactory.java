package com.valrevio.purchase;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.CouponService;
import com.yt.ytdeep.client.dto.CouponDTO;

import java.util.List;

/**
 * The user's coupons of one tab of CouponTabActivity, made by createUsefulFragment (those that can
 * be used; a tap on one tells the screen's listener) and createUselessFragment (used or expired).
 */
public class CouponFragmentFactory extends Fragment {

    private static final String ARG_VALID = "valid";

    private CouponAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private TextView emptyView;

    public static CouponFragmentFactory createUsefulFragment(AdapterView.OnItemClickListener listener) {
        CouponFragmentFactory fragment = create(true);
        fragment.itemClickListener = listener;
        return fragment;
    }

    public static CouponFragmentFactory createUselessFragment() {
        return create(false);
    }

    private static CouponFragmentFactory create(boolean valid) {
        CouponFragmentFactory fragment = new CouponFragmentFactory();
        Bundle args = new Bundle();
        args.putBoolean(ARG_VALID, valid);
        fragment.setArguments(args);
        return fragment;
    }

    boolean isValid() {
        return getArguments() == null || getArguments().getBoolean(ARG_VALID, true);
    }

    public CouponAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout page = new FrameLayout(context);
        ListView listView = new ListView(context);
        adapter = new CouponAdapter(isValid());
        listView.setAdapter(adapter);
        if (itemClickListener == null && isValid() && getActivity() instanceof AdapterView.OnItemClickListener) {
            // after the screen was made again, the screen itself is the listener
            itemClickListener = (AdapterView.OnItemClickListener) getActivity();
        }
        if (itemClickListener != null) {
            listView.setOnItemClickListener(itemClickListener);
        }
        page.addView(listView);
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText(isValid() ? "暂无可用优惠券" : "暂无失效优惠券");
        emptyView.setVisibility(View.GONE);
        page.addView(emptyView);
        load();
        return page;
    }

    void load() {
        CouponService service = BeanManager.getBean(CouponService.class);
        service.list(String.valueOf(isValid()), new INetDataHandler<List<CouponDTO>>() {
            @Override
            public void bizSuccess(List<CouponDTO> coupons) {
                if (adapter == null) {
                    return;
                }
                adapter.clear();
                adapter.appendItems(coupons);
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean bizFail(RPCResult<List<CouponDTO>> rpcResult, NetResponse<List<CouponDTO>> response) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }
}
