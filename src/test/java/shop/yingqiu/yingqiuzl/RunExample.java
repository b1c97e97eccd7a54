/*
 * Helpers shared with RNNativeMethodModuleTest, plus a runnable example. module checks that
 * MainApplication's real host registers RNNativeMethodPackage and returns the module it creates.
 * sized makes files of an exact length. run prints a few bridge answers and the intent a web
 * launch starts to the console.
 */
package shop.yingqiu.yingqiuzl;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;

import shop.yingqiu.yingqiuzl.plugin.plugin.RNNativeMethodModule;
import shop.yingqiu.yingqiuzl.plugin.plugin.RNNativeMethodPackage;

import static org.robolectric.Shadows.shadowOf;

// The example: mvn -B test -Dtest=RunExample
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    // The module as React Native makes it from the host's packages, on this activity
    static RNNativeMethodModule module(Activity activity) throws Exception {
        MainApplication app = (MainApplication) activity.getApplication();
        // getPackages is protected on ReactNativeHost, so it is reached by reflection. This reads
        // MainApplication's real package list rather than a hand-built one.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        ReactApplicationContext context = new ReactApplicationContext(app);
        // onHostResume makes this activity the context's current activity.
        context.onHostResume(activity);
        for (Object reactPackage : (Iterable<?>) getPackages.invoke(app.getReactNativeHost())) {
            if (reactPackage instanceof RNNativeMethodPackage) {
                // createNativeModules returns a one-element list, so element 0 is the module.
                return (RNNativeMethodModule) ((RNNativeMethodPackage) reactPackage).createNativeModules(context).get(0);
            }
        }
        // Fails at once if MainApplication stops registering the package.
        throw new AssertionError("RNNativeMethodPackage is not in the host's packages");
    }

    static void sized(File file, long bytes) throws Exception {
        // Parent folders are created first. setLength then gives the file its exact size without
        // writing any content.
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(bytes);
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RNNativeMethodModule module = module(activity);
        module.getVersionCode(args -> System.out.println("getVersionCode -> " + args[0]));

        // 5L << 20 is 5 MiB, placed two folders below downloads.
        sized(new File(activity.getCacheDir(), "downloads/apk/app.apk"), 5L << 20);
        String folder = activity.getCacheDir() + "/downloads";
        // The whole downloads tree holds only that file, so it should print as 5 MB.
        module.getFileOrFolder(folder, args -> System.out.println("getFileOrFolder(" + folder + ") -> " + args[0] + " MB"));

        module.startGroupBuyOilPage("https://m.example.com/oil?city=shanghai", 1);
        // The started intent is printed rather than built into an activity, showing the target
        // class and the url, file and orientation extras.
        Intent screen = shadowOf(activity).getNextStartedActivity();
        System.out.println("startGroupBuyOilPage -> " + screen.getComponent().getClassName() + " " + screen.getExtras());
    }
}
