/*
 * Builds the header of an order detail screen. initView inflates view_order_detail_head into this
 * control and caches its thumbnail, name, description and price views. render then fills those
 * views from an OrderDescription, and adjustLayout resizes the thumbnail by order type. Both
 * methods use the cached views, so they need initView to have run first.
 */
package com.valrevio.purchase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.OrderDescription;
import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.util.ImageLoader2;
import com.valrevio.kdtk.view.BaseControlView;

public class OrderDetailHeadView extends BaseControlView {

    private ImageView thumbView;
    private TextView nameView;
    private TextView descView;
    private TextView priceView;

    public OrderDetailHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OrderDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OrderDetailHeadView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // Inflating with this view as root attaches the layout's children directly, so the
        // findViewById calls below find them.
        View.inflate(context, R.layout.view_order_detail_head, this);

        thumbView = (ImageView) findViewById(R.id.iv_thumb);
        nameView = (TextView) findViewById(R.id.tv_name);
        descView = (TextView) findViewById(R.id.tv_desc);
        priceView = (TextView) findViewById(R.id.tv_price);
    }

    public void adjustLayout(Integer orderType){
        // The cast expects the thumbnail to sit inside a RelativeLayout; the existing params
        // object is changed in place.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) thumbView.getLayoutParams();
        // equals is called on the constant, so a null orderType goes to the else branch. Lesson
        // purchases get a wide 107x60 dp thumbnail and every other type gets a tall 62x90 dp one.
        if(UserOrderDTO.USERORDER_ORDERTYPE_BUY_LESSON.equals(orderType)){
            params.width = DensityUtil.dp2px(107);
            params.height = DensityUtil.dp2px(60);
        }else{
            params.width = DensityUtil.dp2px(62);
            params.height = DensityUtil.dp2px(90);
        }
    }

    public void render(OrderDescription orderDescription) {
        ImageLoader2.loadImage(getContext(), orderDescription.getThumbnails(), thumbView);
        nameView.setText(getResources().getString(R.string.order_type_text, orderDescription.getOrderTypeText()));
        UiUtils.setText(descView, orderDescription.getTitle());
        // When the price is null, the price view keeps the text it already had, from the layout or
        // an earlier render.
        if (orderDescription.getPrice() != null) {
            priceView.setText(UiUtils.fen2Yuan(orderDescription.getPrice()));
        }
    }

}
