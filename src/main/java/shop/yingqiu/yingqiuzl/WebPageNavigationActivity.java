/*
 * Opens an in-app web screen. The static launchers pack a URL, an optional local file and an
 * orientation into Intent extras, and showPage, called from the started screen's onCreate, reads
 * them back, sets the orientation, inflates the layout and loads the page. pageIntent and showPage
 * are shared with the full-screen video screen, so both layouts need a WebView with id webView and
 * both screens read the same three extras.
 */
package shop.yingqiu.yingqiuzl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 应用内网页
public class WebPageNavigationActivity extends Activity {

    static final String EXTRA_URL = "url";
    static final String EXTRA_FILE = "file";
    static final String EXTRA_ORIENTATION = "orientation";

    public static void launchActivity(String url, int orientation, Activity from) {
        launchActivityWithFile(url, null, orientation, from);
    }

    public static void launchActivityWithFile(String url, String file, int orientation, Activity from) {
        from.startActivity(pageIntent(from, WebPageNavigationActivity.class, url, file, orientation));
    }

    /**
     * The target class is a parameter so other screens can reuse these extras. A null file is
     * stored as a null extra, and showPage treats it like an empty one.
     */
    static Intent pageIntent(Activity from, Class<? extends Activity> screen, String url, String file, int orientation) {
        return new Intent(from, screen)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_FILE, file)
                .putExtra(EXTRA_ORIENTATION, orientation);
    }

    // 按 intent 设置方向并加载页面：有 file 时加载本地页面，否则加载 url
    static WebView showPage(Activity activity, int layout) {
        Intent intent = activity.getIntent();
        activity.setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        activity.setContentView(layout);
        WebView webView = activity.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        String file = intent.getStringExtra(EXTRA_FILE);
        if (TextUtils.isEmpty(file)) {
            webView.loadUrl(intent.getStringExtra(EXTRA_URL));
        } else {
            webView.loadUrl(file.startsWith("/") ? "file://" + file : file);
        }
        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage(this, R.layout.activity_web_page_navigation);
    }
}
