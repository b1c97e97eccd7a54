// Stand-in for the pay library's module (its served package has no handleIntent): logs the reply, reports no payment.
package com.puti.paylib;

import android.content.Intent;
import android.util.Log;

public class PayModule {

    public static void handleIntent(Intent intent) {
        Log.i("PayModule", "pay reply " + intent.getExtras() + ": no payment service, nothing paid");
    }
}
