/*
 * Receives WeChat's replies through the shared API handle from MainApplication, both on first
 * creation and when the activity is reused with a new intent. A response passes its error code to
 * the static callback and clears it. Requests and responses alike close the screen.
 */
package shop.yingqiu.yingqiuzl.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import shop.yingqiu.yingqiuzl.MainApplication;

// 微信分享的回调入口：把结果交给 JS 端的 callback 后关闭
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so it outlives this short-lived activity. It holds at most one pending callback and
     * is null once that callback has been called.
     */
    public static Callback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getWeiXinApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest reply.
        setIntent(intent);
        MainApplication.getWeiXinApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (callback != null) {
            callback.invoke(resp.errCode);
            callback = null;
        }
        finish();
    }
}
