/*
 * Small working replacement for the Luban image compression library, not served: an image of at most
 * ignoreBy KB passes as it is; a larger one is sampled down and written again as JPEG into the target folder.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {

    private static final int MAX_SIDE = 1280;

    private int ignoreBy = 100;
    private String path;
    private String targetDir;
    private OnCompressListener listener;

    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban ignoreBy(int size) {
        ignoreBy = size;
        return this;
    }

    public Luban load(String path) {
        this.path = path;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Runs synchronously on the calling thread and reports through the listener before returning,
     * unlike Luban, which compresses on a background thread and posts the callbacks to the main
     * thread.
     */
    public void launch() {
        listener.onStart();
        File source = new File(path);
        if (source.length() <= (long) ignoreBy << 10) {
            listener.onSuccess(source);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        File target = new File(targetDir, System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            if (bitmap == null) {
                throw new IOException("cannot decode " + path);
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
        } catch (IOException e) {
            listener.onError(e);
            return;
        }
        listener.onSuccess(target);
    }
}
