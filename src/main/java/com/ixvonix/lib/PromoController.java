/*
 * Builds a promotion from whatever RecommendCache currently holds and passes it to
 * LockerPromotionLauncher. Constructing an instance starts both cache fetches, which run
 * asynchronously, so a show that happens before they return passes empty lists. tryShow allows two
 * shows per instance and tags the last one; resetCount re-opens the count and cancels the cache's
 * tracked requests. The static show skips the count entirely.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.os.CountDownTimer;

import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.model.HiLockerInfo;
import com.bralerix.plugin.request.model.Recommend;

import java.util.ArrayList;
import java.util.List;

public class PromoController {

    /**
     * With a limit of 2, tryShow goes 0→1 and sends position 0, then 1→2 and sends position 1, and
     * a third call returns false until resetCount.
     */
    private static final int MAX_SHOW_COUNT = 2;
    private static final int INTERVAL_MS = 10000;

    private CountDownTimer timer;
    private int cooldown;
    private int showCount = 0;

    public static boolean isBlocked() {
        return false;
    }

    public static boolean isAllowed() {
        return true;
    }

    public PromoController() {
        initTimer();
        RecommendCache.getInstance().loadRecommends();
        RecommendCache.getInstance().loadHiLocker();
    }

    public boolean tryShow() {
        if (showCount < MAX_SHOW_COUNT) {
            showCount++;
            // 1 marks the last allowed show
            showPromo(showCount >= MAX_SHOW_COUNT ? 1 : 0);
            return true;
        }
        return false;
    }

    private void initTimer() {
        if (timer == null) {
            // Interval equals duration, so one run spans 10 seconds; only onFinish acts, setting
            // cooldown back to 0.
            timer = new CountDownTimer(INTERVAL_MS, INTERVAL_MS) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    cooldown = 0;
                }
            };
        }
    }

    /**
     * recommendedImages and recommendedPkgList are filled from the same non-null Recommend
     * entries, so index i in each refers to the same app; position is forwarded unchanged.
     */
    private static void showPromo(int position) {
        final List<String> recommendedImages = new ArrayList<>();
        final List<String> imageUrls = new ArrayList<>();
        final List<String> recommendedPkgList = new ArrayList<>();

        // Both getters return copies, so these loops need no lock even while a fetch replaces the
        // cache.
        List<Recommend> recommends = RecommendCache.getInstance().getRecommends();
        List<HiLockerInfo> hiLockerInfos = RecommendCache.getInstance().getHiLockerInfos();

        if (recommends != null) {
            for (Recommend recommend : recommends) {
                if (recommend != null) {
                    recommendedImages.add(recommend.getImg());
                    recommendedPkgList.add(recommend.getPkg_name());
                }
            }
        }

        if (hiLockerInfos != null) {
            for (HiLockerInfo info : hiLockerInfos) {
                if (info != null) {
                    imageUrls.add(info.getImage_url());
                }
            }
        }

        LockerPromotionLauncher.launch(App.getAppContext(),
                new ArrayList<>(recommendedImages), new ArrayList<>(recommendedPkgList), new ArrayList<>(imageUrls), position);
    }

    public static void init(Context context) {
    }

    /**
     * Uses position 0 and leaves showCount unchanged, so it is not limited by MAX_SHOW_COUNT.
     */
    public static void show() {
        showPromo(0);
    }

    public void resetCount() {
        showCount = 0;
        RecommendCache.getInstance().cancelAll();
    }
}
