/*
 * Web screen whose page video can go full screen. It reuses the shared page setup and adds a
 * WebChromeClient that moves the player's custom view into the fullVideo container and shows it,
 * then removes and hides it when the page asks. The view and callback kept from onShowCustomView
 * are the ones onHideCustomView later releases.
 */
package shop.yingqiu.yingqiuzl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

// 网页中的视频可以全屏播放
public class WebViewFullVideoActivity extends Activity {

    public static void launchActivityWithFull(String url, String file, int orientation, Activity from) {
        from.startActivity(WebPageNavigationActivity.pageIntent(from, WebViewFullVideoActivity.class, url, file, orientation));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = WebPageNavigationActivity.showPage(this, R.layout.activity_web_view_full_video);
        ViewGroup fullVideo = findViewById(R.id.fullVideo);
        webView.setWebChromeClient(new WebChromeClient() {
            private View customView;
            private CustomViewCallback customViewCallback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                customView = view;
                customViewCallback = callback;
                fullVideo.addView(view);
                fullVideo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onHideCustomView() {
                // A hide with no view showing is ignored, so a second hide never calls the
                // callback twice.
                if (customView == null) {
                    return;
                }
                fullVideo.removeView(customView);
                fullVideo.setVisibility(View.GONE);
                customViewCallback.onCustomViewHidden();
                customView = null;
            }
        });
    }
}
