/*
 * Registers the app's native-method module with React Native. Each call to createNativeModules
 * builds one new module on the given context, and the package adds no native views.
 */
package shop.yingqiu.yingqiuzl.plugin.plugin;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

// React Native 通过它创建 RNNativeMethodModule
public class RNNativeMethodPackage implements ReactPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new RNNativeMethodModule(reactContext));
    }

    @Nonnull
    @Override
    public List<ViewManager> createViewManagers(@Nonnull ReactApplicationContext reactContext) {
        // An empty list means no native UI components are exposed to JavaScript.
        return Collections.emptyList();
    }
}
