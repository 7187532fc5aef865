package com.valrevio.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.yt.ytdeep.client.dto.ChargeDTO;

import java.util.Map;

/**
 * Pays a charge the server made (ChargeDTO) with the payment app the user chose (ThirdPayView):
 * Alipay is asked on a background thread with the charge's order text ("orderInfo" of its params,
 * or its charge URL); WeChat pay can't be reached from this build and is answered as not paid.
 * The listener hears on the main thread what the payment app answered; whether the item was
 * bought is the server's to say, which the caller asks afterwards.
 */
public class PayHelper {

    /**
     * What the payment app answered.
     */
    public interface PayListener {
        /**
         * paid: the payment app says it took the money; message: its words otherwise.
         */
        void onPayFinished(boolean paid, String message);
    }

    private PayHelper() {
    }

    public static void pay(final Activity activity, final ChargeDTO charge, int payWay, final PayListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (charge == null) {
            listener.onPayFinished(false, "订单创建失败");
            return;
        }
        if (payWay == ThirdPayView.PAY_WAY_WECHAT.intValue()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPayFinished(false, "暂不支持微信支付");
                }
            });
            return;
        }
        final String orderInfo = orderInfoOf(charge);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                final String status = result == null ? null : result.get("resultStatus");
                final String memo = result == null ? null : result.get("memo");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean paid = PayTask.RESULT_SUCCESS.equals(status);
                        String message = paid ? "" : (PayTask.RESULT_CANCELLED.equals(status) ? "支付已取消"
                                : (TextUtils.isEmpty(memo) ? "支付未完成" : memo));
                        listener.onPayFinished(paid, message);
                    }
                });
            }
        }, "alipay").start();
    }

    static String orderInfoOf(ChargeDTO charge) {
        Map<String, String> params = charge.getParams();
        if (params != null && !TextUtils.isEmpty(params.get("orderInfo"))) {
            return params.get("orderInfo");
        }
        return charge.getChargeUrl();
    }
}
