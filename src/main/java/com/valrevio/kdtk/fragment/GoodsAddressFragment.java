/*
 * Builds a page for ordering the goods in the "data" argument, "num" of them, showing their name
 * and count, the total price, the delivery address and a submit button. The address starts empty.
 * An asynchronous fetch from PersonalCenterRepo fills it, and the DialogActivity result for
 * REQUEST_ADDRESS can replace it, bringing a postcode as well. Submitting needs an address: it is
 * copied into a ReceiveAddress and UserOrderService is asked to create the order. On success
 * SimpleActivity opens with the order and receiver, and the host finishes.
 */
package com.valrevio.kdtk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.activity.list.DialogActivity;
import com.valrevio.kdtk.activity.list.SimpleActivity;
import com.valrevio.kdtk.model.ReceiveAddress;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.personalcenter.data.PersonalCenterRepo;
import com.valrevio.purchase.view.OrderAddressView;
import com.yt.ytdeep.client.dto.AddressDTO;
import com.yt.ytdeep.client.dto.GoodsDTO;
import com.yt.ytdeep.client.dto.UserOrderDTO;

/**
 * Ordering goods ("data", "num" of them) to the user's delivery address: the address can be
 * changed in the address form; the order made shows with its state.
 */
public class GoodsAddressFragment extends Fragment {

    /**
     * Request code that onActivityResult matches to tell the address form's result from any other.
     */
    private static final int REQUEST_ADDRESS = 1;

    private final PersonalCenterRepo repo = new PersonalCenterRepo();
    private OrderAddressView addressView;
    /**
     * Null until the fetch or the form supplies an address, and submit refuses to go on while it
     * is null.
     */
    private AddressDTO address;
    /**
     * Postcode returned by the address form; handed back to the form when it opens and sent with
     * the order, it stays null when the address came only from the fetch.
     */
    private String postcode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a GoodsDTO under "data"; without one the goods.getName() call
        // below fails.
        final GoodsDTO goods = (GoodsDTO) getArguments().getSerializable("data");
        final int num = getArguments().getInt("num", 1);
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        OrderStateFragment.addLine(page, goods.getName() + " ×" + num);
        // A null price counts as zero before multiplying; e.g. price 1250 with num 2 passes 2500
        // fen to fen2Yuan.
        OrderStateFragment.addLine(page, "合计：¥" + UiUtils.fen2Yuan((goods.getPrice() == null ? 0L : goods.getPrice()) * num));
        addressView = new OrderAddressView(inflater.getContext());
        // Shows the empty state until loadAddress answers.
        addressView.bindAddress(null);
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getActivity(), DialogActivity.class).putExtra("type", 1)
                        .putExtra("pcode", postcode), REQUEST_ADDRESS);
            }
        });
        page.addView(addressView);
        Button submit = new Button(inflater.getContext());
        submit.setText("提交订单");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(goods, num);
            }
        });
        page.addView(submit);
        // Started after addressView exists, because its callback binds the fetched address to that
        // view.
        loadAddress();
        return page;
    }

    private void loadAddress() {
        repo.fetchAddress(new INetDataHandler() {
            @Override
            public void bizSuccess(Object o) {
                address = (AddressDTO) o;
                // The reply may arrive after the fragment is detached; the address is still kept,
                // but the view is only touched while added.
                if (isAdded()) {
                    addressView.bindAddress(address);
                }
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                // On failure address stays null and nothing is shown here, so the page keeps the
                // empty address.
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying data replaces the address; a cancelled form keeps the
        // previous address and postcode.
        if (requestCode == REQUEST_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
            postcode = data.getStringExtra("pcode");
            // A result without a "data" extra sets address to null, so submit asks for an address
            // again.
            address = (AddressDTO) data.getSerializableExtra("data");
            addressView.bindAddress(address);
        }
    }

    private void submit(GoodsDTO goods, int num) {
        if (address == null) {
            CustomToast.showToast("请填写收货地址");
            return;
        }
        // The copied fields are used twice, once to build the order's address string and once as
        // the "address" extra of the result page.
        final ReceiveAddress receiver = new ReceiveAddress();
        receiver.setRealName(address.getRealName());
        receiver.setMobile(address.getMobile());
        receiver.setProvince(address.getProvince());
        receiver.setCity(address.getCity());
        receiver.setDistrict(address.getDistrict());
        receiver.setStreet(address.getStreet());
        ((UserOrderService) BeanManager.getBean(UserOrderService.class)).create(goods.getId(), num, receiver.getRealName(),
                receiver.getMobile(), UserOrderService.makeAddress(receiver), postcode, new INetDataHandler<UserOrderDTO>() {
                    @Override
                    public void bizSuccess(UserOrderDTO order) {
                        // The host may be gone when the reply arrives, and then nothing is opened.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.startActivity(new Intent(activity, SimpleActivity.class).putExtra("type", 7)
                                .putExtra("order", order).putExtra("address", receiver));
                        // Finishing the host drops the ordering page, so going back from the order
                        // page does not lead to it again.
                        activity.finish();
                    }

                    @Override
                    public boolean bizFail(RPCResult<UserOrderDTO> rpcResult, NetResponse<UserOrderDTO> response) {
                        // Only a toast; the address and postcode stay, so the user can submit
                        // again.
                        CustomToast.showToast("下单失败");
                        return false;
                    }
                });
    }
}
