package com.ixvonix.lib;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one class loader for a test class's run, so the app's singletons and static
 * state outlive a test: each test starts from them cleared.
 */
final class Statics {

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
        GuideManager.getInstance().initAdUnitKeys();
        set(ResourceDataManager.class, "instance", null);
        set(RecommendCache.class, "instance", null);
        set(ServiceManager.class, "instance", null);
        FeatureConfig.getInstance().applyResult(null);
    }

    static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void setField(Object target, String name, Object value) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
