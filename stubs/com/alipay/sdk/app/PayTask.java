/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), which is not served. Real
 * payments can't be made here: every payment answers resultStatus "4000" (the order was not paid)
 * unless a test sets another answer with setStandInResult(). Whatever it answers, the order stays
 * unpaid on the stand-in server, and the app asks the server whether the item was bought, so no
 * answer of this class grants a purchase.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Alipay's result codes. */
    public static final String RESULT_SUCCESS = "9000";
    public static final String RESULT_PROCESSING = "8000";
    public static final String RESULT_FAILED = "4000";
    public static final String RESULT_CANCELLED = "6001";
    public static final String RESULT_NETWORK_ERROR = "6002";

    private static volatile String standInResult = RESULT_FAILED;
    private static volatile String lastOrderInfo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: the resultStatus the following payments answer (null: "4000" again).
     */
    public static void setStandInResult(String resultStatus) {
        standInResult = resultStatus == null ? RESULT_FAILED : resultStatus;
    }

    /**
     * The order text of the last payment asked for; null before any.
     */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    /**
     * Pays the order: {"resultStatus", "result", "memo"}.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        String status = standInResult;
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", status);
        result.put("result", RESULT_SUCCESS.equals(status) ? orderInfo : "");
        result.put("memo", RESULT_SUCCESS.equals(status) ? "" : "支付未完成");
        return result;
    }

    /**
     * The old form of payV2: "resultStatus={..};memo={..};result={..}".
     */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = payV2(orderInfo, isShowPayLoading);
        return "resultStatus={" + result.get("resultStatus") + "};memo={" + result.get("memo") + "};result={"
                + result.get("result") + "}";
    }

    public String getVersion() {
        return "15.0.0-standin";
    }
}
