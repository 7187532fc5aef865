/*
 * Binds a held list of UserOrderDTO into item_my_order rows for a RecyclerView. setOrders replaces
 * the whole list and updateItem swaps a single row. onBindViewHolder derives the displayed text,
 * using stateOf for the state label and canConfirm for whether the confirm button shows. A click
 * on that button reports the holder's current position and the order there to the listener set
 * through setOnItemClickListener.
 */
package com.valrevio.zzm.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.kdtk.util.ImageLoader;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.R;
import com.yt.ytdeep.client.dto.UserOrderDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's orders in My Orders: number, state, goods, count and amount. An order of goods that
 * were sent and not yet received has a "确认收货" button, which tells the listener.
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

    /**
     * Told when the user wants to confirm that an order's goods were received.
     */
    public interface OrderClickListener {
        void onOrderClick(int position, UserOrderDTO order);
    }

    private final Context context;
    /**
     * The adapter's own list: setOrders copies the entries in, so later changes to the caller's
     * list are not seen until setOrders is called again.
     */
    private final List<UserOrderDTO> orders = new ArrayList<UserOrderDTO>();
    private OrderClickListener listener;

    public OrderAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OrderClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list leaves the adapter empty rather than failing.
     */
    public void setOrders(List<UserOrderDTO> list) {
        orders.clear();
        if (list != null) {
            orders.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Positions outside the current list are ignored, so a position kept from before setOrders
     * shrank the list changes nothing.
     */
    public void updateItem(int position, UserOrderDTO order) {
        if (position >= 0 && position < orders.size()) {
            orders.set(position, order);
            notifyItemChanged(position);
        }
    }

    /**
     * No bounds check: an invalid position throws IndexOutOfBoundsException from ArrayList.get.
     */
    public UserOrderDTO getItem(int position) {
        return orders.get(position);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_order, parent, false);
        return new OrderHolder(view);
    }

    @Override
    public void onBindViewHolder(final OrderHolder holder, int position) {
        final UserOrderDTO order = orders.get(position);
        // An empty order number falls back to the order's id.
        holder.orderNoText.setText("订单号：" + (TextUtils.isEmpty(order.getOrderNo())
                ? String.valueOf(order.getId()) : order.getOrderNo()));
        holder.stateText.setText(stateOf(order));
        holder.titleText.setText(order.getTitle());
        // A null count is shown as 1, and a null amount goes to UiUtils.fen2Yuan as 0.
        int num = order.getBuyNum() == null ? 1 : order.getBuyNum();
        holder.numText.setText("数量：" + num);
        holder.amountText.setText("实付：¥" + UiUtils.fen2Yuan(order.getAmount() == null ? 0L : order.getAmount()));
        // The cover is cleared when there is no thumbnail, so a recycled holder does not keep the
        // previous order's image.
        if (!TextUtils.isEmpty(order.getThumbnails())) {
            ImageLoader.loadImage(context, order.getThumbnails(), holder.coverImage);
        } else {
            holder.coverImage.setImageDrawable(null);
        }
        holder.confirmButton.setVisibility(canConfirm(order) ? View.VISIBLE : View.GONE);
        // The position is read at click time through getAdapterPosition, because rows can move
        // after binding. NO_POSITION, which occurs while a row is being removed, is skipped.
        holder.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int at = holder.getAdapterPosition();
                if (listener != null && at != RecyclerView.NO_POSITION) {
                    listener.onOrderClick(at, orders.get(at));
                }
            }
        });
    }

    /**
     * Goods that were paid for and sent can be confirmed as received.
     */
    static boolean canConfirm(UserOrderDTO order) {
        // Both the paid status and the sent logistics status are needed, so received orders and
        // unpaid orders get no button.
        return UserOrderDTO.USERORDER_STATUS_SUCCESS.equals(order.getStatus())
                && UserOrderDTO.USERORDER_LOGISTICS_STATUS_SENT.equals(order.getLogisticsStatus());
    }

    /**
     * The status check comes first, so an unpaid order gets the first label whatever its
     * logistics. Any other logistics value, including null, falls through to the last label.
     */
    public static String stateOf(UserOrderDTO order) {
        if (!UserOrderDTO.USERORDER_STATUS_SUCCESS.equals(order.getStatus())) {
            return "待支付";
        }
        Integer logistics = order.getLogisticsStatus();
        if (UserOrderDTO.USERORDER_LOGISTICS_STATUS_RECEIVED.equals(logistics)) {
            return "已收货";
        } else if (UserOrderDTO.USERORDER_LOGISTICS_STATUS_SENT.equals(logistics)) {
            return "已发货";
        } else if (UserOrderDTO.USERORDER_LOGISTICS_STATUS_UNSENT.equals(logistics)) {
            return "待发货";
        }
        return "已支付";
    }

    /**
     * Looks up the row's views once per inflated row, so binding does no findViewById.
     */
    static class OrderHolder extends RecyclerView.ViewHolder {
        final TextView orderNoText;
        final TextView stateText;
        final ImageView coverImage;
        final TextView titleText;
        final TextView numText;
        final TextView amountText;
        final TextView confirmButton;

        OrderHolder(View view) {
            super(view);
            orderNoText = (TextView) view.findViewById(R.id.tv_order_no);
            stateText = (TextView) view.findViewById(R.id.tv_order_state);
            coverImage = (ImageView) view.findViewById(R.id.iv_cover);
            titleText = (TextView) view.findViewById(R.id.tv_order_title);
            numText = (TextView) view.findViewById(R.id.tv_order_num);
            amountText = (TextView) view.findViewById(R.id.tv_order_amount);
            confirmButton = (TextView) view.findViewById(R.id.tv_confirm_receive);
        }
    }
}
