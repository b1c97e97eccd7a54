/*
 * Turns local paths into file URIs, puts them in one multiple-send intent and shows the system
 * chooser under the given title, then notifies the listener.
 */
package shop.yingqiu.yingqiuzl.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// 系统分享多张本地图片
public class ShareManager {

    public interface OnShareListener {
        void onShare();
    }

    private final Activity activity;

    public ShareManager(Activity activity) {
        this.activity = activity;
    }

    public void setShareImage(List<String> localPaths, String title, OnShareListener listener) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : localPaths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        activity.startActivity(Intent.createChooser(intent, title));
        // The listener runs as soon as the chooser starts, not when the user finishes or cancels
        // the share.
        listener.onShare();
    }
}
