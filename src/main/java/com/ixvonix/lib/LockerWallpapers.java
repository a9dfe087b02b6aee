/*
 * Builds lists of ViewInfo items for the lock screen promotion, each pairing one pattern layout
 * with a randomly picked wallpaper URL. It also reads the saved background path from preferences.
 * generateItems draws from the caller's URLs and package names when any are given; otherwise it
 * hands off to generateDefaultItems, which draws from the built-in URL table. Both paths pick
 * distinct indices by redrawing repeats into a SparseIntArray keyed 0 to n-1, then build item i
 * from layout i and the i-th picked index. generateDefaultItems refills and returns one shared
 * static list, so a list kept from an earlier call changes on the next call.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.ikeyboard.emoji.samsungemoji.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.valleto.item.ViewInfo;

@SuppressWarnings("unused")
public class LockerWallpapers {
    public static final String LOCK_PATTERN_KEY = "LOCK_PATTERN";
    public static final String BG_PATH_KEY = "bg_path";

    public static final String HILOCKER_THIN_FONT_FILE = "fonts/Helvetica_LT_33_Thin_Extended.ttf";
    public static final String HILOCKER_ULTRA_LIGHT_FONT_FILE = "fonts/Helvetica_LT_23_Ultra_Light_Extended.ttf";
    /**
     * Only PROMOTION_WALLPAPER is passed by the factory methods in this class.
     */
    public enum PromotionType {
        PROMOTION_WALLPAPER,
        PROMOTION_HILOCKER
    }

    public static final List<ViewInfo> CACHED_ITEMS = new ArrayList<>();
    /**
     * Backing list for generateDefaultItems. Each call clears and refills it and returns the list
     * itself, not a copy.
     */
    private static final List<ViewInfo> currentItems = new ArrayList<>();

    private static void addItem(ViewInfo item) {
        currentItems.add(item);
    }

    private static final int STARTING_INDEX = 1;
    /**
     * Number of items generateDefaultItems builds and the cap for generateItems. It also indexes
     * PATTERN_LAYOUT_IDS, so that array needs at least this many entries.
     */
    private static final int PATTERN_COUNT = 5;

    /**
     * Item i always gets layout i, so the order here sets which pattern each position shows. The
     * same id fills both of ViewInfo's first two arguments.
     */
    public static final int[] PATTERN_LAYOUT_IDS = {
            R.layout.promotion_lock_view_pattern_default,
            R.layout.promotion_lock_view_pattern_four,
            R.layout.promotion_lock_view_pattern_two,
            R.layout.promotion_lock_view_pattern_one,
            R.layout.promotion_lock_view_pattern_three
    };

    /**
     * The ViewInfo factories below take their font paths from the single-string constants above,
     * not from these arrays.
     */
    public static final String[] THIN_FONT_PATHS = new String[]{
            "fonts/Helvetica_LT_33_Thin_Extended.ttf",
    };

    public static final String[] ULTRA_LIGHT_FONT_PATHS = new String[]{
            "fonts/Helvetica_LT_23_Ultra_Light_Extended.ttf",
    };

    public static final String[] FALLBACK_FONT_PATHS = new String[]{
            "fonts/Helvetica_LT_33_Thin_Extended.ttf",
    };

    /**
     * Builds default item idx from layout idx and the built-in URL at the idx-th picked index.
     * Keys are put as 0, 1, 2 and so on in order, so valueAt(idx) is the value for key idx. It
     * uses the ViewInfo overload without a package name, and the thin font fills both the first
     * and last font slots.
     */
    private static ViewInfo createDefaultItem(int idx, SparseIntArray wallpaperIndices) {
        final int patternId = LockerWallpapers.PATTERN_LAYOUT_IDS[idx];
        return new ViewInfo(
                patternId, patternId,
                PromotionType.PROMOTION_WALLPAPER, R.drawable.locker,
                WALLPAPER_URLS[wallpaperIndices.valueAt(idx)],
                HILOCKER_THIN_FONT_FILE,
                HILOCKER_ULTRA_LIGHT_FONT_FILE,
                HILOCKER_THIN_FONT_FILE);
    }

    /**
     * Picks {@link #PATTERN_COUNT} distinct wallpapers at random and pairs each one
     * with a lock screen pattern layout.
     *
     * @return the shared list of default lock screen pattern-wallpaper pairs
     */
    public static List<ViewInfo> generateDefaultItems() {
        // Keys are the next free slot, 0 to 4; values are distinct indices into WALLPAPER_URLS.
        final SparseIntArray remappedIndices = new SparseIntArray(PATTERN_COUNT);
        final Random rGenerator = new Random();
        // A repeated index is discarded and drawn again, so the loop ends only because
        // WALLPAPER_URLS holds at least PATTERN_COUNT entries; a shorter table would loop forever.
        // Example: draws 12, 40, 12, 3, 7, 55 give {0:12, 1:40, 2:3, 3:7, 4:55}.
        while (remappedIndices.size() < PATTERN_COUNT) {
            int newBgIndex = rGenerator.nextInt(WALLPAPER_URLS.length);
            if (remappedIndices.indexOfValue(newBgIndex) == -1) {
                // size() taken before put is the next key, so keys stay dense and in order.
                remappedIndices.put(remappedIndices.size(), newBgIndex);
            }
        }

        // Clearing first drops the previous call's items from the same list that earlier callers
        // may still hold.
        currentItems.clear();
        for (int i = 0; i < PATTERN_COUNT; i++) {
            addItem(createDefaultItem(i, remappedIndices));
        }

        return currentItems;
    }

    // Falls back to the default wallpapers when no URLs are given.
    public static List<ViewInfo> generateItems(@NonNull List<String> wallpaperUrls, @NonNull List<String> appPkgNames) {
        // Caps the item count at PATTERN_COUNT: 8 URLs give 5 items and 3 URLs give 3. An empty
        // list gives 0 and takes the default branch.
        int bgCount = Math.min(wallpaperUrls.size(), LockerWallpapers.PATTERN_COUNT);
        List<ViewInfo> viewInfos;
        if (bgCount == 0) {
            viewInfos = generateDefaultItems();
        } else {
            // Unlike the default branch, this path returns a new list on each call and leaves the
            // shared one untouched.
            viewInfos = new ArrayList<>();
            final SparseIntArray remappedIndices = new SparseIntArray(bgCount);
            final Random rGenerator = new Random();
            // Uses the same distinct draw as the default path, but over the caller's list. bgCount
            // never exceeds wallpaperUrls.size(), so enough distinct indices always exist. Example
            // with 3 URLs: draws 2, 2, 0, 1 give {0:2, 1:0, 2:1}.
            while (remappedIndices.size() < bgCount) {
                int newBgIndex = rGenerator.nextInt(wallpaperUrls.size());
                if (remappedIndices.indexOfValue(newBgIndex) == -1) {
                    remappedIndices.put(remappedIndices.size(), newBgIndex);
                }
            }

            for (int i = 0; i < bgCount; i++) {
                // Continuing the example, item 0 gets layout 0 with URL 2 and package name 2.
                viewInfos.add(createItem(i, remappedIndices, wallpaperUrls, appPkgNames));
            }
        }

        return viewInfos;
    }

    /**
     * One picked index serves both lists, so appPkgNames must line up with wallpaperUrls and be at
     * least as long, or get throws IndexOutOfBoundsException. The package name goes to the
     * ViewInfo overload that takes one.
     */
    private static ViewInfo createItem(int idx, @NonNull SparseIntArray remappedIndices,
                                       @NonNull List<String> wallpaperUrls, @NonNull List<String> appPkgNames) {
        final int patternId = LockerWallpapers.PATTERN_LAYOUT_IDS[idx];
        int imgIdx = remappedIndices.valueAt(idx);
        return new ViewInfo(
                patternId, patternId,
                PromotionType.PROMOTION_WALLPAPER, R.drawable.locker,
                wallpaperUrls.get(imgIdx), appPkgNames.get(imgIdx),
                HILOCKER_THIN_FONT_FILE,
                HILOCKER_ULTRA_LIGHT_FONT_FILE,
                HILOCKER_THIN_FONT_FILE);
    }

    /**
     * Built-in pool for the default path. Its length bounds nextInt and must stay at least
     * PATTERN_COUNT.
     */
    public static final String[] WALLPAPER_URLS = new String[]{
            "http://wpstatic.zuimeia.com/images/67c784948e12ce501337be7cd6b193cb_1800x1600.jpg",
            "http://wpstatic.zuimeia.com/images/645b834b09b2aa354cf4b9736123b1fe_1800x1600.jpg",
            "http://wpstatic.zuimeia.com/images/01e974397605bc5b04fceb09c999f267_1432x1273.jpg",
            "http://wpstatic.zuimeia.com/images/b4395efa99de94ae760e74e0907c5509_1351x1201.jpg",
            "http://wpstatic.zuimeia.com/images/7f6f5c15269b0144f2eae5dbe0f70a56_2612x2322.jpg",
            "http://wpstatic.zuimeia.com/images/248b1f5025d67aed694ec5d29a34ab36_1351x1201.jpg",
            "http://wpstatic.zuimeia.com/images/113a611d60bc66673ee94a62668d7c57_1350x1200.jpg",
            "http://wpstatic.zuimeia.com/images/6e4918aa014a4b3285e6a37bdf71affe_1422x1264.jpg",
            "http://wpstatic.zuimeia.com/images/547e25dfeebe0ab7f03267d80a44c4f0_1350x1200.jpg",
            "http://wpstatic.zuimeia.com/images/2e3354d9083d9891708425a7b9878071_1079x959.jpg",
            "http://wpstatic.zuimeia.com/images/378f7cc3a80eb5fe8f290b5c20fa4201_1440x1280.jpg",
            "http://wpstatic.zuimeia.com/images/7c5bb888c7e941b9ece7d82dccbc44ec_1140x1013.jpg",
            "http://wpstatic.zuimeia.com/images/ca9218e6da7f0880bc6568595de6355d_1440x1280.jpg",
            "http://wpstatic.zuimeia.com/images/0677b34198075194057d208e53f1ca95_1344x1195.jpg",
            "http://wpstatic.zuimeia.com/images/30c87318c07a7b86214464b01871b2ba_1596x1419.jpg",
            "http://wpstatic.zuimeia.com/images/df2cfe97b32d85c8407c50b489864218_1800x1600.jpg",
            "http://wpstatic.zuimeia.com/images/7ddd129392ddf6143817834414600e6e_1526x1356.jpg",
            "http://wpstatic.zuimeia.com/images/e34327b81a8b771a6530d19df496d795_1528x1358.jpg",
            "http://wpstatic.zuimeia.com/images/301ab96ca9a8b019c0193212a23a3f3f_1336x1187.jpg",
            "http://wpstatic.zuimeia.com/images/74163bc5ceff721c79af21c1c3a5c1f2_1266x1125.jpg",
            "http://wpstatic.zuimeia.com/images/f4b15a820475a7cbcdb0833e9ae87680_1536x1365.jpg",
            "http://wpstatic.zuimeia.com/images/c0e4f73f088f4cbfd2a1a866f9a6c670_1433x1274.jpg",
            "http://wpstatic.zuimeia.com/images/30d8b4f4c6efa5f3fd9effc63d5ebe8c_1440x1280.jpg",
            "http://wpstatic.zuimeia.com/images/958327ad96737b55298ab901bc1b55e3_1426x1267.jpg",
            "http://wpstatic.zuimeia.com/images/d4edfa7ce002a002b59d2f5e11e56a94_1350x1200.jpg",
            "http://wpstatic.zuimeia.com/images/c2f5e477bb8e1d116d2408abbd7cccea_1426x1267.jpg",
            "http://wpstatic.zuimeia.com/images/935dee5d4c8d2da77a030fddb896afe7_1351x1201.jpg",
            "http://wpstatic.zuimeia.com/images/393ed790dcbc06b5f711f1e764ab1bff_1519x1350.jpg",
            "http://wpstatic.zuimeia.com/images/c186a8b31c9a51a67bccb6cfcead7092_1350x1200.jpg",
            "http://wpstatic.zuimeia.com/images/ad99eefbc64e030a157bf8183f0facff_1828x1625.jpg",
            "http://wpstatic.zuimeia.com/images/ccd3cc0bdc6abeab05e8f8b607923c66_1387x1233.jpg",
            "http://wpstatic.zuimeia.com/images/bc91302b9e047211d0f390453f196b9c_1346x1196.jpg",
            "http://wpstatic.zuimeia.com/images/ad6683cbf24d3338cbdd8e119c10d8b4_1437x1277.jpg",
            "http://wpstatic.zuimeia.com/images/92c51d9ef85e2b5945df630363222e7f_1440x1280.jpg",
            "http://wpstatic.zuimeia.com/images/02cda1bab804f53d440992a6ba73366c_1351x1201.jpg",
            "http://wpstatic.zuimeia.com/images/4c3470b1e92aeb7ca285b174fe258b33_1800x1600.jpg",
            "http://wpstatic.zuimeia.com/images/49871523a2270db69d1dc3b00c62e26c_1266x1125.jpg",
            "http://wpstatic.zuimeia.com/images/4bd70ccdc542f2906a18e26143288cd0_1567x1393.jpg",
            "http://wpstatic.zuimeia.com/images/9638be123bcbf8744ed6b1e763922aa2_1440x1280.jpg",
            "http://wpstatic.zuimeia.com/images/b8db736c27f4ec70e3f5a1692c6ee562_2158x1918.jpg",
            "http://wpstatic.zuimeia.com/images/67f2a72f389c042e063e1a7f47304522_1408x1251.jpg",
            "http://wpstatic.zuimeia.com/images/c03c41c54a47c5c518e522f8c72b2c56_1152x1024.jpg",
            "http://wpstatic.zuimeia.com/images/29aee3e76db92dd6ae4a31cca4ceffaf_1440x1280.jpg",
            "http://wpstatic.zuimeia.com/images/94dca26a4f81160ccfa020ef1a5a744e_1440x1280.jpg",
            "http://wpstatic.zuimeia.com/images/c40318225ed90c0e403cecddcee381be_1436x1277.jpg",
            "http://wpstatic.zuimeia.com/images/24cdfa5df29cbaece8572567e75c3bf1_2880x2560.jpg",
            "http://wpstatic.zuimeia.com/images/21cdde014ca170da9d6565b14478b2e7_1351x1201.jpg",
            "http://wpstatic.zuimeia.com/images/736b33bb291706943ea286f5737540cc_1438x1278.jpg",
            "http://wpstatic.zuimeia.com/images/e36b228f84d7c6050efd17dd720725cc_1800x1600.jpg",
            "http://wpstatic.zuimeia.com/images/dbfb9f93d2478892e191c81abce42cdd_1140x1013.jpg",
            "http://wpstatic.zuimeia.com/images/69f4722eef482167fa4b97321e25eb06_1351x1201.jpg",
            "http://wpstatic.zuimeia.com/images/a0b8ccd7f9948fc7fbf19687e31eee54_1800x1600.jpg",
            "http://wpstatic.zuimeia.com/images/888158f4ccefc49a2b06df0c5564d6dd_1440x1280.jpg",
            "http://wpstatic.zuimeia.com/images/f23c7079941505081dc1ac14027e6412_1440x1280.jpg",
            "http://wpstatic.zuimeia.com/images/9c4c4b8954b255dc6e9c23b0d114bdad_2048x1820.jpg",
            "http://wpstatic.zuimeia.com/images/cdd0a6a86d48e6e83dc5245f7e952e8d_2160x1920.jpg",
            "http://wpstatic.zuimeia.com/images/ae85e2c02d89c0a73e81156d59e00513_1730x1538.jpg",
            "http://wpstatic.zuimeia.com/images/f7b7e6ffe977b3568671d5a33d7493b8_2160x1920.jpg",
            "http://wpstatic.zuimeia.com/images/1ada25bf776e879210a20a080627420f_1800x1600.jpg",
            "http://wpstatic.zuimeia.com/images/441666e1fb3478ca90aa1ae6c5dcbb7b_1440x1280.jpg",
            "http://wpstatic.zuimeia.com/images/d45aceeb33fc93da3b2df8869fd3f4dc_1800x1600.jpg",
            "https://i.pinimg.com/736x/2e/95/19/2e95194a44a3e99fef6e5a3a7feedd83--visionary-art-phone-wallpapers.jpg",
            "https://i.pinimg.com/736x/bb/b8/e3/bbb8e38a274d52ccab231c3f59ae2ea3.jpg",
            "https://i.pinimg.com/736x/8a/d3/71/8ad371d7df485e30e9be2e4bebb7232a--anchor-wallpaper-galaxy-wallpaper.jpg",
            "https://i.pinimg.com/736x/12/be/c1/12bec15fa4ab6a48fb0e27f48ca350e2--galaxy-wallpaper-phone-wallpapers.jpg",
            "https://i.pinimg.com/736x/f7/d8/de/f7d8ded5ac0ab432c97090eff3af0745--a-mermaid-the-fog.jpg",
            "https://i.pinimg.com/736x/c7/9a/85/c79a85f42e2968a314fb8b86d7548b27--unicorn-painting-galaxy-painting.jpg",
            "https://i.pinimg.com/736x/62/65/c6/6265c6930e0b991c2fc3a00baa190b87.jpg",
    };

    /**
     * All settings read here live in the private preferences file named "locker".
     */
    protected static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("locker", Context.MODE_PRIVATE);
    }

    /**
     * Returns the path saved under BG_PATH_KEY, or an empty string when none is saved. Nothing in
     * this class writes that key.
     */
    public static String getBackgroundPath(Context context) {
        return getPrefs(context).getString(LockerWallpapers.BG_PATH_KEY, "");
    }

    /**
     * True only when a non-empty path is stored.
     */
    public static boolean hasBackground(Context context) {
        return !TextUtils.isEmpty(getBackgroundPath(context));
    }
}
