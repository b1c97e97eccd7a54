/*
 * Exposes native Android operations to React Native JavaScript under the name returned by getName:
 * installing an APK, opening settings screens, sharing images, reading and clearing cached H5
 * values in SPUtils, launching web-page activities and sharing a mini-program card through the
 * WeChat SDK. Most methods need no saved state and answer through a one-shot bridge Callback. The
 * mini-program share works differently: shareMiniProgramForAndroid saves its arguments in instance
 * fields and posts message 1 to mHandler on the main looper. mHandler downloads the thumbnail with
 * Glide or compresses it with Luban, and onLuban's success path calls shareMiniApp, which reads
 * those same fields. A second share started before the first finishes overwrites the first one's
 * title, path and callback.
 */
package shop.yingqiu.yingqiuzl.plugin.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.kd.charge.entrance.KdCharge;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import shop.yingqiu.yingqiuzl.MainApplication;
import shop.yingqiu.yingqiuzl.WebPageNavigationActivity;
import shop.yingqiu.yingqiuzl.WebViewFullVideoActivity;
import shop.yingqiu.yingqiuzl.utils.FileSizeUtils;
import shop.yingqiu.yingqiuzl.utils.NotificationsUtils;
import shop.yingqiu.yingqiuzl.utils.PermissionUtils;
import shop.yingqiu.yingqiuzl.utils.SPUtils;
import shop.yingqiu.yingqiuzl.utils.ShareManager;
import shop.yingqiu.yingqiuzl.utils.Tools;
import shop.yingqiu.yingqiuzl.wxapi.WXEntryActivity;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Java代码中使用ReactContextBaseJavaModule类， 向 JavaScript 端提供了 RNNativeMethod名字之后，
 * 你可以在JS端通过NativeModules.RNNativeMethod 获取到一个名为 RNNativeMethod的 JavaScript对象。
 */
public class RNNativeMethodModule extends ReactContextBaseJavaModule {

    /**
     * Application context captured at construction; used for the FileProvider URI and to start the
     * install intent, and as the SharedPreferences context when no activity is attached.
     */
    private ReactApplicationContext _context;


    /**
     * The fields from here to path hold the arguments of the latest shareMiniProgramForAndroid
     * call, so the later Glide and Luban callbacks can build the message in shareMiniApp; until
     * that method first runs they hold null or 0.
     */
    private com.facebook.react.bridge.Callback callback;
    private Activity activity;
    private String title;
    private String desc;
    private String thumbImageUrl;
    private String user_name;
    private int type;
    private String webpageUrl;
    private String path;

    public RNNativeMethodModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        this._context = reactContext;
    }

    // 这个名字的定义非常重要，因为在 JS 端要调用这个名字来寻找对应的类
    @Nonnull
    @Override
    public String getName() {
        return "RNNativeMethod";
    }


    // 安装新APK
    @ReactMethod
    public void install(String url_apk) {
        try {
            File file = new File(url_apk);// 新版本存放路径
            file.setReadable(true, false);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 兼容7.0
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {// 小于7.0
                intent.setDataAndType(Uri.parse("file://" + url_apk), "application/vnd.android.package-archive");
            } else {
                if (getCurrentActivity() != null) {
                    Uri apkUri = FileProvider.getUriForFile(_context, getCurrentActivity().getApplicationContext().getPackageName() + ".provider", file);
                    // The installer reads through the content URI, so it needs this temporary read
                    // grant.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                }
            }
            // The NEW_TASK flag added above is what lets an application context start an activity.
            _context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void openSettingPage(com.facebook.react.bridge.Callback callback) {
        try {
            // Whatever PermissionUtils.gotoPermissionSetting returns goes straight to JS; a null
            // current activity is passed to it unchanged.
            callback.invoke(PermissionUtils.gotoPermissionSetting(getCurrentActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void shareMutileImage(String title, ReadableArray imageArray, com.facebook.react.bridge.Callback callback) {
        // Each array entry is copied as a path string; a null or empty array leaves the list
        // empty, and ShareManager is still called.
        List localPaths = new ArrayList<>();

        if (imageArray != null && imageArray.size() > 0) {
            for (int i = 0; i < imageArray.size(); i++) {
                localPaths.add(imageArray.getString(i));
            }
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // The JS callback fires with no arguments once ShareManager runs the completion
            // lambda; both branches make the same call.
            new ShareManager(getCurrentActivity()).setShareImage(localPaths, title, () -> {
                callback.invoke();
            });
        } else {
            new ShareManager(getCurrentActivity()).setShareImage(localPaths, title, () -> {
                callback.invoke();
            });
        }


    }

    @ReactMethod
    public void getFileOrFolder(String path, com.facebook.react.bridge.Callback callback) {
        // 3: 以MB为单位
        double size = FileSizeUtils.getFileOrFilesSize(path, 3);
        // The long cast truncates the MB figure: 2.9 MB is reported as "2", and anything under 1
        // MB as "0".
        callback.invoke(String.valueOf((long) size));
    }

    @ReactMethod
    public void getH5Data(com.facebook.react.bridge.Callback callback) {
        try {
            // The current activity is preferred as the SharedPreferences context, with the
            // application context as fallback when none is attached.
            Activity currentActivity = getCurrentActivity();
            if (currentActivity != null) {
                dispatchH5Data(currentActivity, callback);
            } else {
                dispatchH5Data(_context, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the map JS receives: type "mall" or "o2o" gives hash_id, shop_id and type; any other
     * type, including the "" default when nothing is stored, gives hash_id, goods_id and type. The
     * String casts rely on SPUtils returning values typed like the "" defaults.
     */
    private void dispatchH5Data(Context context, com.facebook.react.bridge.Callback callback) {
        String type = (String) SPUtils.get(context, "type", "");
        if ("mall".equals(type) || "o2o".equals(type)) {
            String hash_id = (String) SPUtils.get(context, "hashId", "");
            String shop_id = (String) SPUtils.get(context, "shopId", "");
            WritableMap resultInfo = Arguments.createMap();
            resultInfo.putString("hash_id", hash_id);
            resultInfo.putString("shop_id", shop_id);
            resultInfo.putString("type", type);
            callback.invoke(resultInfo);
        } else {
            String hash_id = (String) SPUtils.get(context, "hashId", "");
            String goods_id = (String) SPUtils.get(context, "goodsId", "");
            WritableMap resultInfo = Arguments.createMap();
            resultInfo.putString("hash_id", hash_id);
            resultInfo.putString("goods_id", goods_id);
            resultInfo.putString("type", type);
            callback.invoke(resultInfo);
        }
    }

    @ReactMethod
    public void startGroupBuyOilPage(String url, int orientation) {
        // A null or empty url, or no current activity, makes the call a silent no-op.
        if (!TextUtils.isEmpty(url)) {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                WebPageNavigationActivity.launchActivity(url, orientation, activity);
            }
        }
    }

    @ReactMethod
    public void webviewForAndroidWithFile(String url, String file, int orientation) {
        // Only file is checked for emptiness here; url is passed on even if it is empty.
        if (!TextUtils.isEmpty(file)) {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                WebPageNavigationActivity.launchActivityWithFile(url, file, orientation, activity);
            }
        }
    }

    @ReactMethod
    public void webviewForAndroidWithFull(String url, String file, int orientation) {
        // Same guards as webviewForAndroidWithFile, but opens WebViewFullVideoActivity.
        if (!TextUtils.isEmpty(file)) {
            Activity activity = getCurrentActivity();
            if (activity != null) {
                WebViewFullVideoActivity.launchActivityWithFull(url, file, orientation, activity);
            }
        }
    }

    @ReactMethod
    public void clearH5Data() {
        // Removes the four keys dispatchH5Data reads, so a later getH5Data returns empty strings
        // in the goods_id shape.
        SPUtils.remove(getCurrentActivity(), "hashId");
        SPUtils.remove(getCurrentActivity(), "goodsId");
        SPUtils.remove(getCurrentActivity(), "type");
        SPUtils.remove(getCurrentActivity(), "shopId");
    }

    /**
     * 快充
     */
    @ReactMethod
    public void fastChargeETC(String platformCode, String lati, String lng) {
        // Coordinates are passed on as the unparsed strings JS sent, together with the platform
        // code; nothing is returned to JS.
        HashMap<String, String> map = new HashMap<String, String>(16);
        map.put("platformType", "YOUR_KD_PLATFORM_TYPE");
        map.put("platformCode", platformCode);
        map.put("latitude", lati);
        map.put("longitude", lng);
        KdCharge.getInstance().startService(map);
    }


    @ReactMethod
    public void getVersionCode(com.facebook.react.bridge.Callback callback) {
        // The value Tools.getVersionCode gives for the current activity is passed to JS unchanged.
        callback.invoke(Tools.getVersionCode(getCurrentActivity()));
    }

    /**
     * 检测通知权限
     */

    @ReactMethod
    public void checkNotificationEnable(com.facebook.react.bridge.Callback callback) {
        try {
            // With no activity attached the callback is never invoked, so a JS caller waiting on
            // it gets no answer.
            if (getCurrentActivity() != null) {
                callback.invoke(NotificationsUtils.isNotificationEnabled(getCurrentActivity()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void openNotifycationSettingPage() {
        // Every branch below reads the package name from the current activity, so the method
        // returns early without one.
        if (getCurrentActivity() == null) {
            return;
        }
        Intent mIntent = new Intent();
        // API 26 and above use the notification-settings action with the EXTRA_APP_PACKAGE extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            mIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getCurrentActivity().getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // API 21 to 25 use the same action but the older app_package and app_uid extras.
            mIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            mIntent.putExtra("app_package", getCurrentActivity().getPackageName());
            mIntent.putExtra("app_uid", getCurrentActivity().getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // On KITKAT the app's details screen is opened instead of the notification screen.
            mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            mIntent.addCategory(Intent.CATEGORY_DEFAULT);
            mIntent.setData(Uri.parse("package:" + getCurrentActivity().getPackageName()));
        } else {
            // Below KITKAT: the details screen through a package URI on API 9 and above, else the
            // legacy InstalledAppDetails component.
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                mIntent.setData(Uri.fromParts("package", getCurrentActivity().getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                mIntent.setAction(Intent.ACTION_VIEW);
                mIntent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                mIntent.putExtra("com.android.settings.ApplicationPkgName", getCurrentActivity().getPackageName());
            }
        }
        // Started from the activity, so branches that do not add NEW_TASK still launch.
        getCurrentActivity().startActivity(mIntent);
    }

    @ReactMethod
    public void getUrlSchemes(com.facebook.react.bridge.Callback callback) {
        // A fixed string; JS receives the same value on every call.
        callback.invoke("mfbbp5xcax5ar29l76ss");
    }

    @ReactMethod
    public void getRealPathForAndroid(String detailPath, com.facebook.react.bridge.Callback callback) {
        Log.i("share", "getRealPathForAndroid----" + detailPath);
        // detailPath must parse to a content URI; the DATA column, the file path MediaStore
        // recorded, is read from the first row.
        Uri uri = Uri.parse(detailPath);
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getReactApplicationContext().getContentResolver().query(uri, proj, null, null, null);
            // A null cursor or no rows reports null to JS rather than throwing.
            if (cursor == null || !cursor.moveToFirst()) {
                callback.invoke((Object) null);
                return;
            }
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            callback.invoke(cursor.getString(columnIndex));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @ReactMethod
    public void getAppChannel(com.facebook.react.bridge.Callback callback) {
        try {
            // A fixed channel string, identical on every call.
            callback.invoke("mifengbangbang");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    private void shareMiniProgramForAndroid(String title, String desc, String thumbImageUrl, String webpageUrl, String user_name, String path, int type, com.facebook.react.bridge.Callback callback) {
        // Every argument is stored in a field first, because shareMiniApp runs later from Glide or
        // Luban callbacks and reads them from there.
        try {
            Log.d("share", "thumbImageUrl:" + thumbImageUrl);
            // The activity captured now is the context Glide and Luban use later.
            activity = getCurrentActivity();
            this.callback = callback;
            this.title = title;
            this.desc = desc;
            this.thumbImageUrl = thumbImageUrl;
            this.user_name = user_name;
            this.type = type;
            this.webpageUrl = webpageUrl;
            this.path = path;


            // An empty thumbImageUrl skips the image work and shares at once with a zero-length
            // thumbnail; a null one throws here and is caught, so nothing is shared and the
            // callback never fires.
            if (thumbImageUrl.length() == 0) {
                shareMiniApp(new byte[0]);
            } else {
                // Message 1 moves the thumbnail work onto the main thread, where Glide's into()
                // must be called.
                mHandler.sendEmptyMessage(1);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes as PNG into memory; PNG is lossless, so the quality 100 has no effect. With
     * needRecycle true the bitmap is recycled after encoding, so the caller must not touch it
     * again.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Handler on the main looper that acts only on what == 1; other values just reach the base
     * handleMessage.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Values starting with http are downloaded as a bitmap and written to disk
                    // first; anything else is taken as a local file path and compressed directly.
                    if (thumbImageUrl.startsWith("http") || thumbImageUrl.startsWith("https")) {

                        // Clearing Glide's memory cache keeps an earlier bitmap held in memory for
                        // this URL from being returned.
                        Glide.get(activity).clearMemory();
                        Glide.with(activity).asBitmap().load(thumbImageUrl).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The bitmap is saved to a file because Luban compresses files,
                                // not bitmaps.
                                saveToSystemGallery(resource);
                            }
                        });
                    } else {
                        onLuban(thumbImageUrl);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    private void saveToSystemGallery(Bitmap bmp) {
        // Writes to DCIM/MNP on external storage under the fixed name miniprogram.jpg, so each
        // share overwrites the previous file.
        File appDir = new File(Environment.getExternalStorageDirectory(), "/DCIM/MNP/");
        if (appDir.exists()) {
            // File.delete on a directory succeeds only when it is empty, so a folder still holding
            // miniprogram.jpg stays and mkdir then returns false.
            appDir.delete();
        }
        appDir.mkdir();
        File file = new File(appDir, "miniprogram" + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Full-size JPEG at quality 100; reducing the size is left to Luban.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // onLuban runs even when writing failed, since the exceptions above are only printed.
        onLuban(file.getAbsolutePath());
    }

    /**
     * 压缩封面图片后分享小程序
     */
    private void onLuban(String filePath) {
        Log.i("share", "onLuban" + filePath);
        // Local input gets the target folder prepared here; a downloaded image already had it
        // prepared in saveToSystemGallery.
        if (!filePath.contains("/DCIM/MNP/")) {
            File appDir = new File(Environment.getExternalStorageDirectory(), "/DCIM/MNP/");
            if (appDir.exists()) {
                appDir.delete();
            }
            appDir.mkdir();
        }
        // ignoreBy(128) leaves files of 128 KB or less uncompressed; the output goes to the same
        // DCIM/MNP folder.
        Luban.with(activity)
                .ignoreBy(128)
                .load(filePath)
                .setTargetDir(Environment.getExternalStorageDirectory() + "/DCIM/MNP/")
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.i("share", "onstart");
                    }

                    @Override
                    public void onSuccess(File file) {
                        Log.i("share", "onSuccess" + file.getPath());
                        // Shifting by 10 gives whole KB: 150000 bytes gives 146, above 128, so the
                        // image is rescaled; 120000 bytes gives 117 and the file bytes are sent as
                        // they are.
                        long kbSize = file.length() >> 10;
                        if (kbSize > 128) {
                            Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
                            // Scales to exactly 200x200 whatever the aspect ratio, so non-square
                            // covers are stretched; the original is recycled next, and
                            // bmpToByteArray recycles the thumbnail.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 200, true);
                            bmp.recycle();
                            shareMiniApp(bmpToByteArray(thumbBmp, true));
                        } else {
                            shareMiniApp(Tools.File2Bytes(file));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Compression errors are only logged; shareMiniApp is not called and the
                        // JS callback never fires.
                        Log.i("share", "onError" + e.getMessage());
                    }
                }).launch();
    }


    /**
     * 图片像素大小
     */
    private int[] computeSize(File f) {
        // Decodes only the header (inJustDecodeBounds) to return {width, height} without
        // allocating pixels; a file that cannot be decoded leaves -1 in both.
        int[] size = new int[2];
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        newOpts.inSampleSize = 1;
        BitmapFactory.decodeFile(f.getAbsolutePath(), newOpts);
        size[0] = newOpts.outWidth;
        size[1] = newOpts.outHeight;
        return size;
    }

    private void shareMiniApp(byte[] bmp) {
        // The JS callback is placed in WXEntryActivity's static field before sending; it is not
        // invoked in this method.
        WXEntryActivity.callback = callback;
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = webpageUrl; // 兼容低版本的网页链接
        // type 0 maps to release, 1 to test and 2 to preview; any other value leaves
        // miniprogramType at the object's default.
        if (this.type == 1) {
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;// 正式版:0，测试版:1，体验版:2
        } else if (this.type == 2) {
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
        } else if (this.type == 0) {
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        }
        miniProgramObj.userName = user_name;     // 小程序原始id
        miniProgramObj.path = path;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = desc;               // 小程序消息desc


        // Holds a zero-length array when no thumbnail URL was given.
        msg.thumbData = bmp;   // 小程序消息封面图片

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The session scene sends the card to a chat, through the API instance
        // MainApplication.getWeiXinApi returns.
        req.scene = SendMessageToWX.Req.WXSceneSession;// 分享到会话
        MainApplication.getWeiXinApi().sendReq(req);
    }


}
