/*
 * Stand-in for the Ping++ billing SDK: no payment channel is reached and no payment ever completes.
 * createPayment opens PaymentActivity, which answers the caller at once as unpaid.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 0xEE;

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("charge", charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
