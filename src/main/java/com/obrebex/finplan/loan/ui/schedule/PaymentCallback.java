package com.obrebex.finplan.loan.ui.schedule;

/** Notified after rows of the payment table were edited, added or removed. */
public interface PaymentCallback {
    void onPaymentChanged();
}
