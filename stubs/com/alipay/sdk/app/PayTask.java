// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry): a billing stand-in
// that never takes money. payV2 answers unpaid: resultStatus "6001", the code Alipay gives for a payment the
// user cancelled. Only a test may switch it to paid (resultStatus "9000"), by setting the package-private
// static field `paid` from test code placed in package com.alipay.sdk.app; no start option, setting, system
// property or main-code path sets it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/** 支付宝支付替身：默认回答“用户取消”（未支付）。 */
public class PayTask {
    /** Set by tests only (same package, under src/test); stays false in the app and at start. */
    static volatile boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** Answers as Alipay's payV2 does: a map with resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
