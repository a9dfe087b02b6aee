/*
 * Test helper that gives each test a clean start by resetting the app's static singletons, flags
 * and caches through reflection on their private fields, and that installs packages into
 * Robolectric's shadow PackageManager. The set, get and setField helpers look fields up by name,
 * so renaming a field in the app makes them throw NoSuchFieldException.
 */
package com.ixvonix.lib;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps one class loader for a test class's run, so the app's singletons and static
 * state outlive a test: each test starts from them cleared. Also installs other apps on the
 * simulated device.
 */
final class Statics {

    /**
     * GuideManager's loadState is set to the first constant of its enum, found from the class of
     * its current value, so the field must not be null. The caches are cleared in place rather
     * than replaced.
     */
    static void reset() throws Exception {
        set(GuideManager.class, "instance", null);
        set(GuideManager.class, "loadState", get(GuideManager.class, "loadState").getClass().getEnumConstants()[0]);
        GuideManager.isShowAd = false;
        GuideManager.adCache.clear();
        ((android.util.SparseArray<?>) get(GuideManager.class, "nativeAdCache")).clear();
        ((java.util.Map<?, ?>) get(SettingsUtils.class, "cache")).clear();
        set(ToolManager.class, "instance", null);
        set(NativeAdLoader.class, "instance", null);
        ((java.util.Map<?, ?>) get(AdMobManager.class, "nativeAds")).clear();
        ((java.util.Map<?, ?>) get(AdMobManager.class, "interstitialAds")).clear();
        // This runs after instance is nulled, so getInstance builds a fresh GuideManager.
        // initAdUnitKeys then refills the adUnitKeys that tests remove entries from.
        GuideManager.getInstance().initAdUnitKeys();
        set(ResourceDataManager.class, "instance", null);
        set(RecommendCache.class, "instance", null);
        set(ServiceManager.class, "instance", null);
        FeatureConfig.getInstance().applyResult(null);
    }

    /**
     * Installs the package; a launchable one also gets a launcher activity.
     */
    static void install(String pkg, boolean launchable) {
        // The PackageInfo carries only the package name.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(pm).installPackage(info);
        if (launchable) {
            // A launchable package gets an activity named pkg + ".Main" with a MAIN/LAUNCHER
            // filter, so a query for the package's launcher activity finds it.
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            shadowOf(pm).addActivityIfNotPresent(main);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(pm).addIntentFilterForActivity(main, launcher);
        }
    }

    /**
     * Writes a static field, so the target is null; the field must be declared on type itself.
     */
    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Writes an instance field, searching only the target's runtime class and not its
     * superclasses.
     */
    static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Reads a static field declared on type; the callers cast the result to the type they expect.
     */
    static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
