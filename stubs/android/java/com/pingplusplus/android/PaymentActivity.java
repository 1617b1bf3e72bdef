/*
 * Stand-in for Ping++'s payment screen: answers every charge with pay_result "fail" and an error_msg,
 * since the billing service is not available here.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        result.putExtra("error_msg", "支付服务不可用");
        setResult(RESULT_OK, result);
        finish();
    }
}
