/*
 * Builds the shared WeChat API handle and registers the app ID with it when the process starts,
 * and gives React Native a host that loads the stock package plus the app's own native-method
 * package. The handle is kept in a static field so activities such as the WeChat reply screen can
 * reach it through getWeiXinApi. It stays null until onCreate has run.
 */
package shop.yingqiu.yingqiuzl;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Arrays;
import java.util.List;

import shop.yingqiu.yingqiuzl.plugin.plugin.RNNativeMethodPackage;

public class MainApplication extends Application implements ReactApplication {

    // 微信开放平台的 AppID
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static IWXAPI weiXinApi;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support is off, so the host runs the bundled JavaScript and does not look
            // for a development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new RNNativeMethodPackage()
            );
        }
    };

    public static IWXAPI getWeiXinApi() {
        return weiXinApi;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        weiXinApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
        weiXinApi.registerApp(WX_APP_ID);
    }
}
