/*
 * Shows the delivery address on an order screen, or only an add-address prompt when there is no
 * address. initViews inflates the layout and caches the child views. bindAddress then fills or
 * hides them, so it must run after initViews has set those fields.
 */
package com.valrevio.purchase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.AddressDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.view.BaseCustomView;

public class OrderAddressView extends BaseCustomView {
	
	private ImageView locationIcon;
	private TextView nameText, mobileText, addressText, addAddressText;
	
	public OrderAddressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OrderAddressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderAddressView(Context context) {
		super(context);
	}

	@Override
	protected void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_order_address, this);
        nameText = (TextView) findViewById(R.id.tv_name);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        addressText = (TextView) findViewById(R.id.tv_address);
        locationIcon = (ImageView) findViewById(R.id.iv_location);
        addAddressText = (TextView) findViewById(R.id.tv_add_address);
	}
	
	public void bindAddress (AddressDTO addressDTO) {
		// The whole view becomes visible in both branches, so a null address still shows the
		// add-address prompt rather than hiding the block.
		setVisibility(View.VISIBLE);
		if (addressDTO != null) {
			addAddressText.setVisibility(View.GONE);
			setVisible(View.VISIBLE);
	        // The name and the address go into localized format strings. The address line is built
	        // from the DTO by UserOrderService.makeAddress.
	        nameText.setText(DisplayUtil.formatString(R.string.receiver_prefix, new Object[]{addressDTO.getRealName()}));
	        DisplayUtil.setText(mobileText, addressDTO.getMobile());
	        addressText.setText(DisplayUtil.formatString(R.string.address_prefix, new Object[]{UserOrderService.makeAddress(addressDTO)}));
		} else {
			addAddressText.setVisibility(View.VISIBLE);
			setVisible(View.GONE);
		}
	}
	
	/**
	 * Switches the four detail views together, while bindAddress sets the add-address text to the
	 * opposite state, so only one of the two layouts shows at a time.
	 */
	private void setVisible (int visibility) {
		nameText.setVisibility(visibility);
        mobileText.setVisibility(visibility);
        addressText.setVisibility(visibility);
        locationIcon.setVisibility(visibility);
	}
	
}
