/*
 * Builds a vertical form of five text boxes and a save button in code, prefilling the postcode box
 * from the "pcode" argument and the other boxes from the address PersonalCenterRepo keeps locally.
 * Save checks that receiver, phone and street are filled, builds an AddressDTO from the trimmed
 * texts and hands it to the repo's saveAddress. Only the server's success answer caches it
 * locally, posts AddressChangedEvent and finishes the host. The postcode never goes into the DTO;
 * it leaves only as the "pcode" result extra.
 */
package com.valrevio.kdtk.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralriro.entity.BaseType;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.mediator.event.AddressChangedEvent;
import com.valrevio.personalcenter.data.PersonalCenterRepo;
import com.yt.ytdeep.client.dto.AddressDTO;

/**
 * The form for the user's delivery address: receiver, phone, region, street and postcode (given as
 * "pcode"). Saving stores the address as the user's, tells the app (AddressChangedEvent) and closes
 * the host with the address ("data") and postcode ("pcode").
 */
public class AddressFormFragment extends Fragment {

    /**
     * One repo serves both the local prefill in onCreateView and the save and cache in save().
     */
    private final PersonalCenterRepo repo = new PersonalCenterRepo();
    EditText nameInput;
    EditText mobileInput;
    EditText regionInput;
    EditText streetInput;
    EditText postcodeInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout form = new LinearLayout(inflater.getContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setBackgroundColor(Color.WHITE);
        // Boxes appear in the order they are created, since input() appends each to form; the
        // button added after them sits last.
        nameInput = input(form, "收货人");
        mobileInput = input(form, "手机号码");
        regionInput = input(form, "所在地区");
        streetInput = input(form, "详细地址");
        postcodeInput = input(form, "邮政编码");
        postcodeInput.setText(getArguments() == null ? null : getArguments().getString("pcode"));
        Button save = new Button(inflater.getContext());
        save.setText("保存");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        form.addView(save);
        // The local address carries no postcode here, and its province fills the region box.
        AddressDTO local = repo.getLocalAddress(inflater.getContext());
        if (local != null) {
            nameInput.setText(local.getRealName());
            mobileInput.setText(local.getMobile());
            regionInput.setText(local.getProvince());
            streetInput.setText(local.getStreet());
        }
        return form;
    }

    private static EditText input(ViewGroup form, String hint) {
        EditText input = new EditText(form.getContext());
        input.setHint(hint);
        form.addView(input);
        return input;
    }

    private static String textOf(EditText input) {
        return input.getText().toString().trim();
    }

    private void save() {
        // textOf trims first, so a box holding only spaces counts as empty; region and postcode
        // may stay empty.
        if (TextUtils.isEmpty(textOf(nameInput)) || TextUtils.isEmpty(textOf(mobileInput))
                || TextUtils.isEmpty(textOf(streetInput))) {
            CustomToast.showToast("请填写收货人、手机号码和详细地址");
            return;
        }
        final AddressDTO address = new AddressDTO();
        address.setRealName(textOf(nameInput));
        address.setMobile(textOf(mobileInput));
        // Only the region box feeds the address; city and district get empty strings.
        address.setProvince(textOf(regionInput));
        address.setCity("");
        address.setDistrict("");
        address.setStreet(textOf(streetInput));
        repo.saveAddress(address, new INetDataHandler() {
            @Override
            public void bizSuccess(Object o) {
                Activity activity = getActivity();
                // The answer can arrive after the fragment has left its activity; then nothing is
                // cached, posted or returned.
                if (activity == null) {
                    return;
                }
                repo.cacheAddress(activity, address);
                ActivityUtil.post(new AddressChangedEvent(address));
                // The host gets the saved DTO under "data" and the postcode box's current text
                // under "pcode".
                activity.setResult(Activity.RESULT_OK,
                        new Intent().putExtra("data", address).putExtra("pcode", textOf(postcodeInput)));
                activity.finish();
            }

            @Override
            public boolean bizFail(RPCResult rpcResult, NetResponse netResponse) {
                CustomToast.showToast("保存失败");
                return false;
            }
        });
    }
}
