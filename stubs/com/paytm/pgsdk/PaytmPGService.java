// Stand-in for the Paytm PG SDK's service (a billing service, not rebuilt here). It opens no payment
// page and takes no money: every transaction answers unpaid, through onTransactionFailure, on the
// main thread. Only a test's own call of payNextTransactionForTest() makes the next one answer paid.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class PaytmPGService {

    private static boolean payNext;

    private PaytmOrder order;

    public static PaytmPGService getStagingService() {
        return new PaytmPGService();
    }

    public static void payNextTransactionForTest() {
        payNext = true;
    }

    public void initialize(PaytmOrder order, PaytmMerchant merchant, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        final PaytmPaymentTransactionCallback callback) {
        final boolean paid = payNext;
        payNext = false;
        final Bundle response = new Bundle();
        response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
        if (paid) {
            long transaction = System.nanoTime();
            response.putString("TXNID", "TXN" + transaction);
            response.putString("BANKTXNID", "BANK" + transaction);
            response.putString("STATUS", "TXN_SUCCESS");
        } else {
            response.putString("STATUS", "TXN_FAILURE");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onTransactionSuccess(response);
                } else {
                    callback.onTransactionFailure("Transaction not paid", response);
                }
            }
        });
    }
}
