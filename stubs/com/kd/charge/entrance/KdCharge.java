// Stand-in for the KD fast-charge SDK, which no registry serves: it only logs the request it is given.
package com.kd.charge.entrance;

import android.util.Log;

import java.util.HashMap;

public class KdCharge {

    private static final KdCharge INSTANCE = new KdCharge();

    public static KdCharge getInstance() {
        return INSTANCE;
    }

    public void startService(HashMap<String, String> params) {
        Log.i("KdCharge", "startService " + params);
    }
}
