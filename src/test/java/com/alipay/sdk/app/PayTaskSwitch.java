package com.alipay.sdk.app;

/** Test-only: switches the Alipay stand-in to answer paid (its `paid` field is package-private). */
public final class PayTaskSwitch {
    private PayTaskSwitch() {
    }

    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }
}
