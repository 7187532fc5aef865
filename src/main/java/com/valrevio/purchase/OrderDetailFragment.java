package com.valrevio.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.model.BuyResult;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.kdtk.util.ImageLoader;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.pay.PayHelper;
import com.valrevio.pay.ThirdPayView;
import com.valrevio.purchase.model.PaymentResult;
import com.yt.ytdeep.client.dto.BuyResultDTO;
import com.yt.ytdeep.client.dto.ChargeDTO;
import com.yt.ytdeep.client.dto.CouponDTO;
import com.yt.ytdeep.client.dto.OrderDescription;
import com.yt.ytdeep.client.dto.UserOrderDTO;

/**
 * The order page of an item to buy: "bizId" the item (a number, or its text), "orderType" a
 * UserOrderDTO order type (click-read when not given), "srcChannel" where the purchase started.
 * It shows the item and its price (userorderservice/buydetail), the balance, a coupon to choose,
 * and what is left to pay. Paying: when the balance covers the price the order is bought from it
 * (userorderservice/buy/v2); otherwise the server makes a charge for the rest
 * (getchargeurlandbuy/v2) and the chosen payment app pays it. Either way the server is then asked
 * whether the item was bought, and the payment result page tells the user.
 */
public class OrderDetailFragment extends Fragment implements View.OnClickListener {

    private static final int REQUEST_COUPON = 0x5501;

    private String bizId;
    private int orderType;
    private String srcChannel;

    private OrderDescription description;
    private long balance;
    private CouponDTO coupon;
    private boolean paying;
    private boolean leaving;

    private ImageView coverImage;
    private TextView titleText;
    private TextView typeText;
    private TextView priceText;
    private TextView couponText;
    private TextView balanceText;
    private ThirdPayView thirdPayView;
    private TextView payAmountText;
    private TextView payButton;
    private LoadingDataTipsView loadingView;

    public static OrderDetailFragment newInstance(Bundle extras) {
        OrderDetailFragment fragment = new OrderDetailFragment();
        fragment.setArguments(extras == null ? new Bundle() : new Bundle(extras));
        return fragment;
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        if (bizId == null) {
            Object id = args.get("bizId");
            bizId = id == null ? null : String.valueOf(id);
        }
        orderType = args.getInt("orderType", UserOrderDTO.USERORDER_ORDERTYPE_BUY_CLICKREAD);
        srcChannel = args.getString("srcChannel");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        coverImage = (ImageView) view.findViewById(R.id.iv_goods_cover);
        titleText = (TextView) view.findViewById(R.id.tv_goods_title);
        typeText = (TextView) view.findViewById(R.id.tv_goods_type);
        priceText = (TextView) view.findViewById(R.id.tv_goods_price);
        couponText = (TextView) view.findViewById(R.id.tv_coupon);
        balanceText = (TextView) view.findViewById(R.id.tv_balance);
        thirdPayView = (ThirdPayView) view.findViewById(R.id.view_third_pay);
        payAmountText = (TextView) view.findViewById(R.id.tv_pay_amount);
        payButton = (TextView) view.findViewById(R.id.tv_pay);
        loadingView = (LoadingDataTipsView) view.findViewById(R.id.view_loading);
        view.findViewById(R.id.rl_coupon).setOnClickListener(this);
        payButton.setOnClickListener(this);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        load();
    }

    /**
     * Shows the order of another item (its id as text).
     */
    public void getOrder(String bizId) {
        this.bizId = bizId;
        coupon = null;
        if (getView() != null) {
            load();
        }
    }

    /**
     * The screen is being left: payments under way no longer open the result page.
     */
    public void onBackPressed() {
        leaving = true;
    }

    public String getBizId() {
        return bizId;
    }

    public int getOrderType() {
        return orderType;
    }

    private UserOrderService service() {
        return BeanManager.getBean(UserOrderService.class);
    }

    void load() {
        if (TextUtils.isEmpty(bizId)) {
            loadingView.showEmpty("订单信息有误");
            payButton.setEnabled(false);
            return;
        }
        loadingView.showLoading();
        service().buyDetail(bizId, orderType, new INetDataHandler<OrderDescription>() {
            @Override
            public void bizSuccess(OrderDescription result) {
                if (!isAdded()) {
                    return;
                }
                if (result == null) {
                    loadingView.showError();
                    return;
                }
                description = result;
                loadBalance();
            }

            @Override
            public boolean bizFail(RPCResult<OrderDescription> rpcResult, NetResponse<OrderDescription> response) {
                if (isAdded()) {
                    loadingView.showError();
                }
                return false;
            }
        });
    }

    private void loadBalance() {
        service().balance(new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                if (!isAdded()) {
                    return;
                }
                balance = parseFen(result == null ? null : result.getResult());
                loadingView.hide();
                render();
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> response) {
                if (isAdded()) {
                    loadingView.showError();
                }
                return false;
            }
        });
    }

    static long parseFen(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    long getPrice() {
        return description == null || description.getPrice() == null ? 0L : description.getPrice();
    }

    long getCouponAmount() {
        if (coupon == null || coupon.getAmount() == null) {
            return 0L;
        }
        return Math.min(coupon.getAmount(), getPrice());
    }

    /**
     * What the balance does not cover, after the coupon (fen).
     */
    long getOwe() {
        return Math.max(0L, getPrice() - getCouponAmount() - balance);
    }

    void render() {
        if (description == null) {
            return;
        }
        titleText.setText(description.getTitle());
        typeText.setText(description.getOrderTypeText());
        priceText.setText("¥" + UiUtils.fen2Yuan(getPrice()));
        if (!TextUtils.isEmpty(description.getThumbnails())) {
            ImageLoader.loadImage(getActivity(), description.getThumbnails(), coverImage);
        }
        couponText.setText(coupon == null ? "不使用优惠券"
                : coupon.getName() + "  -¥" + UiUtils.fen2Yuan(getCouponAmount()));
        balanceText.setText("¥" + UiUtils.fen2Yuan(balance));
        thirdPayView.init(getOwe());
        long toPay = Math.max(0L, getPrice() - getCouponAmount());
        payAmountText.setText("应付：¥" + UiUtils.fen2Yuan(toPay));
        payButton.setEnabled(!paying);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_coupon) {
            Intent intent = new Intent(getActivity(), CouponChoiceListActivity.class);
            intent.putExtra(CouponListFragment.EXTRA_PRICE, getPrice());
            startActivityForResult(intent, REQUEST_COUPON);
        } else if (v.getId() == R.id.tv_pay) {
            pay();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUPON && resultCode == Activity.RESULT_OK) {
            coupon = data == null ? null : (CouponDTO) data.getSerializableExtra(CouponListFragment.EXTRA_COUPON);
            render();
        }
    }

    void pay() {
        if (description == null || paying) {
            return;
        }
        paying = true;
        payButton.setEnabled(false);
        final Long couponId = coupon == null ? null : coupon.getId();
        final Integer deduct = coupon == null ? null : (int) getCouponAmount();
        if (getOwe() <= 0) {
            service().buy(bizId, orderType, couponId, deduct, srcChannel, new INetDataHandler<BuyResult>() {
                @Override
                public void bizSuccess(BuyResult result) {
                    paying = false;
                    boolean bought = result != null && result.isBuySuccess();
                    if (result != null && result.getBalance() != null) {
                        balance = result.getBalance();
                    }
                    String orderNo = result == null || result.getOrderId() == null ? null
                            : String.valueOf(result.getOrderId());
                    showResult(bought, orderNo, Math.max(0L, getPrice() - getCouponAmount()));
                }

                @Override
                public boolean bizFail(RPCResult<BuyResult> rpcResult, NetResponse<BuyResult> response) {
                    paying = false;
                    if (isAdded()) {
                        CustomToast.showToast(response.getMsg());
                        render();
                    }
                    return false;
                }
            });
            return;
        }
        final int payWay = thirdPayView.getPayWay();
        service().getchargeurlandbuy(bizId, orderType, srcChannel, (int) getOwe(), couponId, deduct,
                new INetDataHandler<ChargeDTO>() {
                    @Override
                    public void bizSuccess(final ChargeDTO charge) {
                        if (!isAdded() || charge == null) {
                            paying = false;
                            if (isAdded()) {
                                CustomToast.showToast("订单创建失败");
                                render();
                            }
                            return;
                        }
                        PayHelper.pay(getActivity(), charge, payWay, new PayHelper.PayListener() {
                            @Override
                            public void onPayFinished(boolean paid, String message) {
                                if (!paid && !TextUtils.isEmpty(message)) {
                                    CustomToast.showToast(message);
                                }
                                confirmBought(charge);
                            }
                        });
                    }

                    @Override
                    public boolean bizFail(RPCResult<ChargeDTO> rpcResult, NetResponse<ChargeDTO> response) {
                        paying = false;
                        if (isAdded()) {
                            CustomToast.showToast(response.getMsg());
                            render();
                        }
                        return false;
                    }
                }, payWay);
    }

    /**
     * Whatever the payment app said, the server says whether the item is bought now.
     */
    private void confirmBought(final ChargeDTO charge) {
        service().isBuyV2(bizId, orderType, new INetDataHandler<BuyResultDTO>() {
            @Override
            public void bizSuccess(BuyResultDTO result) {
                paying = false;
                String orderNo = !TextUtils.isEmpty(charge.getOrderIdStr()) ? charge.getOrderIdStr()
                        : (charge.getOrderId() == null ? null : String.valueOf(charge.getOrderId()));
                showResult(result != null && result.isBuySuccess(), orderNo,
                        charge.getChargeAmount() == null ? getOwe() : charge.getChargeAmount());
            }

            @Override
            public boolean bizFail(RPCResult<BuyResultDTO> rpcResult, NetResponse<BuyResultDTO> response) {
                paying = false;
                if (isAdded()) {
                    render();
                }
                return false;
            }
        });
    }

    private void showResult(boolean bought, String orderNo, long payAmount) {
        if (!isAdded() || leaving) {
            return;
        }
        PaymentResult paymentResult = new PaymentResult(description.getTitle(), null,
                description.getOrderTypeText(), orderNo, payAmount);
        Intent intent = new Intent(getActivity(), PaymentResultActivity.class);
        intent.putExtra("payment_result", paymentResult);
        intent.putExtra("is_pay_success", bought);
        startActivity(intent);
        if (bought) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            render();
        }
    }
}
