package shop.yingqiu.yingqiuzl.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.puti.paylib.PayModule;

// Entry point for WeChat Pay callbacks; hands the intent to the pay module and closes.
public class WXPayEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pay result arrives in the launching intent; module must process it before finish()
        // discards this activity.
        PayModule.handleIntent(getIntent());
        // No UI is shown, so the activity closes immediately after handing off the result.
        finish();
    }
}
