/*
 * Robolectric tests that drive the native-method module through its bridge methods and check the
 * side effects the platform records: intents started, preferences read, log lines under the
 * KdCharge and PayModule tags, and web screens built from the started intents. Every module
 * callback feeds answer, which records one value per call in the answers list, so a test can
 * assert both what was answered and in what order. Started intents are taken one at a time from
 * the application's shadow, so each call to started consumes one. The web-screen and WeChat
 * helpers then build the taken intent into a real activity.
 */
package shop.yingqiu.yingqiuzl;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.view.View;
import android.webkit.*;

import com.facebook.react.bridge.*;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.mockito.*;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.io.*;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.*;

import shop.yingqiu.yingqiuzl.plugin.plugin.RNNativeMethodModule;
import shop.yingqiu.yingqiuzl.wxapi.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RNNativeMethodModuleTest {

    private final List<Object> answers = new ArrayList<>();
    private Activity activity;
    private RNNativeMethodModule module;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh activity that setup has run through to resumed, and a module
        // built the way React Native builds it from the app's packages.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = RunExample.module(activity);
    }

    private void answer(Object... args) {
        // A callback with no arguments, such as the share listener, is recorded as the word
        // called. Otherwise only the first argument is kept.
        answers.add(args.length == 0 ? "called" : args[0]);
    }

    private Intent started() {
        // Returns and removes the oldest intent started through the application, or null when none
        // is left.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void installOpensTheApkThroughTheFileProvider() {
        // The test expects a content URI under the authority shop.yingqiu.yingqiuzl.provider with
        // the file under a cache segment, the APK MIME type, and read permission granted to the
        // installer.
        module.install(activity.getCacheDir() + "/update.apk");
        Intent intent = started();
        assertEquals("content://shop.yingqiu.yingqiuzl.provider/cache/update.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void openSettingPageOpensTheAppDetails() {
        module.openSettingPage(this::answer);
        assertEquals("package:shop.yingqiu.yingqiuzl", started().getDataString());
        assertEquals(List.of(true), answers);
    }

    @Test
    public void shareMutileImageOpensTheChooserOnAllImages() {
        module.shareMutileImage("晒单", JavaOnlyArray.of("/sdcard/a.jpg", "/sdcard/b.jpg"), this::answer);
        // The started intent is the chooser. The title and the inner send intent, carrying both
        // file URIs, travel inside it as extras.
        Intent chooser = started();
        assertEquals("晒单", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(List.of(Uri.parse("file:///sdcard/a.jpg"), Uri.parse("file:///sdcard/b.jpg")),
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals(List.of("called"), answers);
    }

    @Test
    public void getFileOrFolderAddsUpTheWholeTreeInWholeMegabytes() throws Exception {
        File root = new File(activity.getFilesDir(), "pictures");
        // The sizes are a.jpg at 1 MiB (1 << 20), b.jpg at 1.5 MiB (3 << 19 = 1572864 bytes) two
        // folders deep, and c.jpg at 1 MiB, for 3.5 MiB in all.
        RunExample.sized(new File(root, "a.jpg"), 1 << 20);
        RunExample.sized(new File(root, "2024/05/b.jpg"), 3L << 19);
        RunExample.sized(new File(root, "2024/c.jpg"), 1 << 20);
        module.getFileOrFolder(root.getPath(), this::answer);
        module.getFileOrFolder(root.getPath() + "/a.jpg", this::answer);
        module.getFileOrFolder(root.getPath() + "/missing", this::answer);
        // The 3.5 MiB tree is answered as the string 3, so the fraction is expected to be dropped.
        // The single file gives 1, and a missing path gives 0.
        assertEquals(List.of("3", "1", "0"), answers);
    }

    @Test
    public void getH5DataAnswersTheShopForO2oAndTheGoodsOtherwiseUntilCleared() {
        // Writes straight into share_data, the file SPUtils reads, with mode 0, which is
        // MODE_PRIVATE.
        SharedPreferences.Editor h5 = activity.getSharedPreferences("share_data", 0).edit();
        try (MockedStatic<Arguments> arguments = Mockito.mockStatic(Arguments.class)) {
            // Arguments.createMap would build a native-backed map that cannot load in a JVM test.
            // It is mocked to return a JavaOnlyMap, which the test can compare.
            arguments.when(Arguments::createMap).thenAnswer(i -> new JavaOnlyMap());
            // commit writes synchronously, so the next getH5Data sees the values.
            h5.putString("type", "o2o").putString("hashId", "h1").putString("shopId", "s7").putString("goodsId", "g9").commit();
            module.getH5Data(this::answer);
            h5.putString("type", "goods").commit();
            module.getH5Data(this::answer);
            module.clearH5Data();
            module.getH5Data(this::answer);
        }
        // Expected answers: for o2o the shop id is sent and the goods id is left out. For any
        // other type the goods id is sent. After clearH5Data, every field comes back as an empty
        // string rather than missing.
        assertEquals(List.of(JavaOnlyMap.of("hash_id", "h1", "shop_id", "s7", "type", "o2o"),
                JavaOnlyMap.of("hash_id", "h1", "goods_id", "g9", "type", "goods"),
                JavaOnlyMap.of("hash_id", "", "goods_id", "", "type", "")), answers);
    }

    @Test
    public void fastChargeEtcHandsTheRequestToKdCharge() {
        module.fastChargeETC("P001", "31.23", "121.47");
        // KdCharge logs the parameter map it is given under its own tag, so the first line under
        // that tag shows the request.
        String request = ShadowLog.getLogsForTag("KdCharge").get(0).msg;
        for (String part : List.of("platformCode=P001", "latitude=31.23", "longitude=121.47")) {
            // The log line is the failure message. The test checks only that each parameter
            // appears, not their order.
            assertTrue(request, request.contains(part));
        }
    }

    @Test
    public void versionCodeSchemeAndChannel() {
        module.getVersionCode(this::answer);
        module.getUrlSchemes(this::answer);
        module.getAppChannel(this::answer);
        // Expected values for the test build: version code 1, then the URL scheme string and the
        // channel name exactly as listed.
        assertEquals(List.of(1, "mfbbp5xcax5ar29l76ss", "mifengbangbang"), answers);
    }

    @Test
    public void notificationStateAndItsSettingsPage() {
        module.checkNotificationEnable(this::answer);
        // Turning notifications off in the shadow NotificationManager flips the next answer from
        // true to false.
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        module.checkNotificationEnable(this::answer);
        assertEquals(List.of(true, false), answers);
        module.openNotifycationSettingPage();
        // Expected: the notification settings intent names this package in EXTRA_APP_PACKAGE.
        assertEquals("shop.yingqiu.yingqiuzl", shadowOf(activity).getNextStartedActivity().getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void getRealPathForAndroidAnswersTheMediaFile() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "42.jpg");
        // Inserting a row into Robolectric's media store yields a content URI for a new image
        // named 42.jpg.
        Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        module.getRealPathForAndroid(uri.toString(), this::answer);
        // Only the shape of the path is checked: absolute, inside a Pictures folder, starting with
        // 42 and ending in .jpg.
        assertTrue(answers.toString(), ((String) answers.get(0)).matches("/.*/Pictures/42.*\\.jpg"));
        // Row 99 was never inserted, so its answer is expected to be null.
        module.getRealPathForAndroid(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/99", this::answer);
        assertNull(answers.get(1));
    }

    // In-app web screens

    private <T extends Activity> T screen(Class<T> type, String url, int orientation) {
        // Builds the next started intent into a real activity of the given type. It then checks
        // that the WebView has JavaScript on, loaded the expected URL, and that the requested
        // orientation was applied.
        T screen = Robolectric.buildActivity(type, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView webView = screen.findViewById(R.id.webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(orientation, screen.getRequestedOrientation());
        return screen;
    }

    @Test
    public void startGroupBuyOilPageShowsTheUrl() {
        module.startGroupBuyOilPage("https://m.example.com/oil", 0);
        screen(WebPageNavigationActivity.class, "https://m.example.com/oil", 0);
    }

    @Test
    public void webviewForAndroidWithFileShowsTheLocalPageAndNoneForAnEmptyFile() {
        module.webviewForAndroidWithFile("https://m.example.com", "", 1);
        module.webviewForAndroidWithFile("https://m.example.com/a?b=1", "/data/web/index.html", 1);
        screen(WebPageNavigationActivity.class, "file:///data/web/index.html", 1);
    }

    @Test
    public void webviewForAndroidWithFullShowsVideosFullScreenAndNoneForAnEmptyFile() {
        module.webviewForAndroidWithFull("https://m.example.com", "", 1);
        // A file already written as a file URL is loaded unchanged, the empty url is unused, and
        // orientation 4 is passed through to the screen.
        module.webviewForAndroidWithFull("", "file:///android_asset/video.html", 4);
        Activity screen = screen(WebViewFullVideoActivity.class, "file:///android_asset/video.html", 4);
        WebChromeClient chrome = shadowOf((WebView) screen.findViewById(R.id.webView)).getWebChromeClient();
        View video = new View(screen);
        // The lambda serves as the WebView's CustomViewCallback and records hidden when the screen
        // releases the view.
        chrome.onShowCustomView(video, () -> answers.add("hidden"));
        View fullVideo = screen.findViewById(R.id.fullVideo);
        // Showing puts the video view inside the fullVideo container and makes the container
        // visible.
        assertEquals(List.of(fullVideo, View.VISIBLE), List.of(video.getParent(), fullVideo.getVisibility()));
        chrome.onHideCustomView();
        assertEquals(View.GONE, fullVideo.getVisibility());
        // Hiding detaches the view, hides the container and calls the callback exactly once.
        assertNull(video.getParent());
        assertEquals(List.of("hidden"), answers);
    }

    // WeChat

    // the bridge calls this private @ReactMethod by reflection
    private byte[] shareMiniProgram(String thumbUrl, int type) throws Exception {
        // Calls the module's mini-program share by reflection with a fixed title, description,
        // page URL, account id and path. It then waits for the intent the WeChat SDK starts and
        // decodes it back into a send request with the SDK's own Req.fromBundle. It polls up to
        // 250 times, idling the main looper and sleeping 20 ms each time (about five seconds),
        // which allows for work the module finishes later.
        new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
        Method method = RNNativeMethodModule.class.getDeclaredMethod("shareMiniProgramForAndroid", String.class,
                String.class, String.class, String.class, String.class, String.class, int.class, Callback.class);
        method.setAccessible(true);
        method.invoke(module, "油卡团购", "加油更省钱", thumbUrl, "https://m.example.com/h5", "gh_abc123",
                "pages/index", type, (Callback) this::answer);
        for (int i = 0; i < 250; i++) {
            Intent intent = started();
            if (intent != null) {
                // The intent must target WeChat's package.
                assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.fromBundle(intent.getExtras());
                WXMiniProgramObject card = (WXMiniProgramObject) req.message.mediaObject;
                // Expected mapping: the scene is a chat session, the account id gains an @app
                // suffix, the page path gains .html, and the type is passed through.
                assertEquals(Arrays.asList(SendMessageToWX.Req.WXSceneSession, "油卡团购", "加油更省钱", "gh_abc123@app",
                        "pages/index.html", "https://m.example.com/h5", type), Arrays.asList(req.scene, req.message.title,
                        req.message.description, card.userName, card.path, card.webpageUrl, card.miniprogramType));
                // The thumbnail must not exceed 128 << 10 = 131072 bytes, whatever the size of the
                // source.
                assertTrue(req.message.thumbData.length <= 128 << 10);
                return req.message.thumbData;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Reached only if no intent arrived within the 250 polls.
        throw new AssertionError("nothing was sent to WeChat");
    }

    /**
     * Builds a square ARGB image in which every row is one opaque colour that changes from row to
     * row, then encodes it as PNG.
     */
    private static byte[] image(int side) {
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        int[] row = new int[side];
        for (int y = 0; y < side; y++) {
            Arrays.fill(row, 0xff000000 | y * 40503);
            bitmap.setPixels(row, 0, side, 0, y, side, 1);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void shareMiniProgramWithLocalThumbnailCompressesIt() throws Exception {
        File cover = new File(activity.getFilesDir(), "cover.png");
        java.nio.file.Files.write(cover.toPath(), image(600));
        // The 600-pixel image encodes to more than 128 KB, so the share has to shrink it to pass
        // the size check in shareMiniProgram.
        assertTrue(cover.length() > 128 << 10);
        assertTrue(shareMiniProgram(cover.getPath(), WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE).length > 0);
    }

    @Test
    public void shareMiniProgramWithHttpThumbnailDownloadsIt() throws Exception {
        byte[] png = image(120);
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png";
            assertTrue(shareMiniProgram(url, WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW).length > 0);
        } finally {
            // stop(0) shuts the server down without waiting, even when the assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void shareMiniProgramWithoutThumbnailGetsWeChatsReplyOnce() throws Exception {
        // An empty thumbnail URL is expected to send an empty thumbnail rather than fail.
        assertEquals(0, shareMiniProgram("", WXMiniProgramObject.MINIPROGRAM_TYPE_TEST).length);
        // Builds the reply WeChat would send for a cancelled share, addressed to this app's
        // WXEntryActivity. It is posted through the SDK's own messaging class so it arrives in the
        // form the SDK parses.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "shop.yingqiu.yingqiuzl";
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.content = "weixin://sendresp?appid=" + MainApplication.WX_APP_ID;
        MMessageActV2.send(activity, args);
        Intent reply = started().putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // create runs handleIntent, which dispatches the reply to onResp, and the activity is then
        // finishing.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, reply).create().get().isFinishing());
        assertEquals(List.of(SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL), answers);
        // The callback fired once with the cancel code and was cleared, so a later reply cannot
        // reach it again.
        assertNull(WXEntryActivity.callback);
    }

    @Test
    public void payReplyReachesPayModuleAndCloses() {
        // The test expects WXPayEntryActivity to hand this intent to PayModule, which logs its
        // extras, and then to finish.
        Intent reply = new Intent().putExtra("_wxapi_baseresp_errcode", 0);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, reply).create().get().isFinishing());
        assertTrue(ShadowLog.getLogsForTag("PayModule").get(0).msg.contains("_wxapi_baseresp_errcode=0"));
    }
}
