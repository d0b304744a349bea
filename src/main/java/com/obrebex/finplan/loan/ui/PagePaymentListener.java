/*
 * PaymentCallback bound to a PagePayment whose onPaymentChanged is empty, so table changes
 * reported to it do nothing.
 */
package com.obrebex.finplan.loan.ui;

import com.obrebex.finplan.loan.ui.schedule.PaymentCallback;
import com.obrebex.modules.finplan.bilanz.passiva.darlehen.PagePayment;

class PagePaymentListener implements PaymentCallback {
    private final PagePayment page;

    PagePaymentListener(PagePayment page) {
        this.page = page;
    }

    public void onPaymentChanged() {
    }
}
