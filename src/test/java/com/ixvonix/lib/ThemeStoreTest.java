/*
 * Robolectric tests for the theme store. They cover ThemeStoreSplash showing its ad, falling back
 * and timing out, the ThemeStore list and its recreation, badge alarms and the badge receiver, the
 * store shortcut, ThemeDetailActivity's ad and download button, and Glide fetching images over
 * OkHttp. Ad intents identify the ad by a GuideKind ordinal. tearDown puts
 * FeatureFlags.USE_RESOURCE_LIST back to true, because one test turns it off and Statics.reset
 * does not restore it.
 */
package com.ixvonix.lib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralerix.plugin.activity.AdmobInterstitialActivity;
import com.bralerix.plugin.activity.ThemeActivity;
import com.bralerix.plugin.receiver.BadgeUpdateReceiver;
import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.themestore.ThemeDetailActivity;
import com.bralerix.plugin.themestore.ThemeStore;
import com.bralerix.plugin.themestore.ThemeStoreSplash;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.AdConstants.GuideKind;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
    /**
     * The ordinal is both the ad id sent in the ad intent and the key that tests remove from
     * GuideManager.adUnitKeys.
     */
    private static final int SPLASH = GuideKind.Native_Theme_Store_Splash.ordinal();
    private Application app;

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        FeatureFlags.USE_RESOURCE_LIST = true;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void storeSplashShowsTheReadyAdThenOpensTheStore() {
        ThemeStoreSplash splash = Robolectric.buildActivity(ThemeStoreSplash.class).setup().get();
        // After 100 ms the ad has loaded and is opened for result with request code 101. A
        // RESULT_OK from it opens ThemeStore and finishes the splash.
        idleFor(100);

        ShadowActivity.IntentForResult ad = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(101, ad.requestCode);
        assertEquals(SPLASH, ad.intent.getIntExtra(AdmobInterstitialActivity.EXTRA_KEY_NATIVE_AD_ID, -1));

        shadowOf(splash).receiveResult(ad.intent, Activity.RESULT_OK, null);
        assertEquals(ThemeStore.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storeSplashFallsBackToTheDefaultUnit() {
        // Without a unit key for the splash kind, the splash asks for the
        // Native_Theme_Store_Splash_Default ad instead.
        GuideManager.adUnitKeys.remove(SPLASH);
        ThemeStoreSplash splash = Robolectric.buildActivity(ThemeStoreSplash.class).setup().get();
        idleFor(100);

        Intent ad = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(GuideKind.Native_Theme_Store_Splash_Default.ordinal(), ad.getIntExtra(AdmobInterstitialActivity.EXTRA_KEY_NATIVE_AD_ID, -1));
    }

    @Test
    public void storeSplashTimesOutToTheStoreAndIgnoresALateAd() {
        SettingsUtils.putBoolean(app, "noAd", true);
        ThemeStoreSplash splash = Robolectric.buildActivity(ThemeStoreSplash.class).setup().get();
        // With no ad, the 7 s timeout opens ThemeStore, and this launch is also made for result.
        idleFor(7100);
        assertEquals(ThemeStore.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());

        SettingsUtils.putBoolean(app, "noAd", false);
        // The loader is assumed to be the splash's first fragment. Loading an ad through it after
        // the timeout starts nothing more.
        NativeSplashLoader loader = (NativeSplashLoader) splash.getSupportFragmentManager().getFragments().get(0);
        loader.loadAd();
        idleFor(100);
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
    }

    @Test
    public void storeSplashOpensTheStoreWhenTheCachedAdCannotBeShownOffline() {
        // A cached ad is prepared first, then the network is removed. After 3.1 s the store opens
        // with a plain start rather than for result, and the splash finishes.
        GuideManager.getInstance().preloadNativeAd(app, SPLASH, null);
        idleFor(100);
        assertTrue(GuideManager.getInstance().hasCachedAd(SPLASH));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ThemeStoreSplash splash = Robolectric.buildActivity(ThemeStoreSplash.class).setup().get();
        idleFor(3100);

        assertEquals(ThemeStore.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private RecyclerView openStoreList(ThemeStore store) throws InterruptedException {
        RecyclerView list = (RecyclerView) store.findViewById(R.id.theme_item_recommend);
        // The list's data arrives off the main thread. The loop idles the looper and sleeps 10 ms,
        // up to 300 times (at least 3 s), until an adapter is set. The extra 100 ms then lets the
        // rows lay out.
        for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        idleFor(100);
        return list;
    }

    @Test
    public void themeListLeavesInstalledThemesOutAndOpensTheStorePage() throws Exception {
        // The installed ocean theme is left out of the list, leaving 5 items. The first row is the
        // neon theme, and clicking it opens its store page.
        Statics.install("com.ikeyboard.theme.ocean", false);
        ThemeStore store = Robolectric.buildActivity(ThemeStore.class).setup().get();
        RecyclerView list = openStoreList(store);

        List<Item> items = ((ThemeRecommendAdapter2) list.getAdapter()).getItems();
        assertEquals(5, items.size());
        for (Item item : items) {
            assertFalse(item.pkgName.equals("com.ikeyboard.theme.ocean"));
        }
        list.getChildAt(0).performClick();
        assertTrue(nextStarted().getDataString().contains("details?id=com.ikeyboard.theme.neon&"));

        // A tap on the row that is being removed opens nothing.
        ((ThemeRecommendAdapter2) list.getAdapter()).removeFirstItem();
        list.getChildAt(0).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void aRecreatedStoreShowsOneThemePage() {
        // recreate() rebuilds the activity from saved state. Exactly one
        // ThemeStoreContainerFragment may exist afterwards, and it must be visible.
        ThemeStore store = Robolectric.buildActivity(ThemeStore.class).setup().recreate().get();
        int pages = 0;
        for (android.support.v4.app.Fragment fragment : store.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ThemeStoreContainerFragment) {
                pages++;
                assertFalse(fragment.isHidden());
            }
        }
        assertEquals(1, pages);
    }

    @Test
    public void withoutTheResourceListTheGuessListIsShown() throws Exception {
        // With the resource list turned off, the store shows the guess list of 2 items.
        FeatureFlags.USE_RESOURCE_LIST = false;
        ThemeStore store = Robolectric.buildActivity(ThemeStore.class).setup().get();
        assertEquals(2, openStoreList(store).getAdapter().getItemCount());
    }

    @Test
    public void storeBackGoesToTheMainScreenAndResumeSchedulesBadges() {
        SettingsUtils.putBoolean(app, "THEME_STORE_SHORTCUT_CREATED", true);
        long now = System.currentTimeMillis();
        ThemeStore store = Robolectric.buildActivity(ThemeStore.class).setup().get();

        // Resuming the store records LAST_SHOW_TIME_KEY and schedules two badge alarms, about 2 h
        // and 26 h from now. Each is checked within a one-minute tolerance because now is taken
        // before setup.
        assertTrue(SettingsUtils.getLong(app, ThemeStore.LAST_SHOW_TIME_KEY) >= now);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        long hour = 3600000L;
        assertEquals(2 * hour, alarms.get(0).getTriggerAtMs() - now, 60000);
        assertEquals(26 * hour, alarms.get(1).getTriggerAtMs() - now, 60000);

        // The back hit area opens ThemeActivity.
        store.findViewById(R.id.back_to_home_hit_area).performClick();
        assertEquals(ThemeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void badgeAlarmReachesTheLaunchersBadgeReceiver() {
        // A fake launcher receiver is registered for BADGE_COUNT_UPDATE. A TIMES_UP badge alarm
        // then broadcasts to that package with a count of 1 and ThemeStore's class name.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BadgeActions.BADGE_COUNT_UPDATE));

        new BadgeUpdateReceiver().onReceive(app, new Intent().putExtra("KEY_BADGE_TYPE", "TIMES_UP"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("com.example.launcher", badge.getPackage());
        assertEquals(1, badge.getIntExtra("badge_count", -1));
        assertEquals(ThemeStore.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    @Test
    public void mainScreenCreatesTheStoreShortcutOnce() {
        // Setting up the main screen stores the shortcut-created flag.
        Robolectric.buildActivity(ThemeActivity.class).setup();
        assertTrue(SettingsUtils.getBoolean(app, "THEME_STORE_SHORTCUT_CREATED", false));
    }

    @Test
    public void detailSheetShowsTheThemeWithAFreshlyLoadedAd() {
        Item item = new Item();
        item.pkgName = "com.ikeyboard.theme.neon";
        // The preview is an asset URL. After 200 ms the ad container holds one ad view, the name
        // shows pkgName, and the enabled download button opens the theme's store page.
        item.image = "file:///android_asset/previews/neon.png";
        Intent intent = new Intent(app, ThemeDetailActivity.class).putExtra(ThemeDetailActivity.KEY_THEME, item);
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        ViewGroup ads = (ViewGroup) detail.findViewById(R.id.ad_container);
        idleFor(200);

        assertEquals(1, ads.getChildCount());
        assertEquals(item.pkgName, ((TextView) detail.findViewById(R.id.theme_name)).getText().toString());
        View download = detail.findViewById(R.id.button_download);
        assertTrue(download.isEnabled());
        download.performClick();
        assertTrue(nextStarted().getDataString().contains("details?id=com.ikeyboard.theme.neon&"));
    }

    @Test
    public void detailSheetRetriesItsOwnUnitOnly() {
        // Without a unit key for the detail kind, no ad is shown, and the default kind is not
        // loaded either.
        GuideManager.adUnitKeys.remove(GuideKind.Native_Theme_Store_Detail.ordinal());
        Item item = new Item();
        item.pkgName = "com.ikeyboard.theme.neon";
        Intent intent = new Intent(app, ThemeDetailActivity.class).putExtra(ThemeDetailActivity.KEY_THEME, item);
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        idleFor(200);

        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.ad_container)).getChildCount());
        assertFalse(GuideManager.getInstance().hasCachedAd(GuideKind.Native_Theme_Store_Detail_Default.ordinal()));
    }

    @Test
    public void detailSheetDisablesDownloadForAnInstalledTheme() {
        // An installed theme's detail sheet disables the download button.
        Statics.install("com.ikeyboard.theme.neon", false);
        Item item = new Item();
        item.pkgName = "com.ikeyboard.theme.neon";
        Intent intent = new Intent(app, ThemeDetailActivity.class).putExtra(ThemeDetailActivity.KEY_THEME, item);
        ThemeDetailActivity detail = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        assertFalse(detail.findViewById(R.id.button_download).isEnabled());
    }

    @Test
    public void glideFetchesImageUrlsOverOkHttp() throws Exception {
        // Only the byte count is checked, so these four bytes need not form a real image.
        final byte[] png = {1, 2, 3, 4};
        // The JDK's built-in HTTP server listens on loopback, and port 0 picks a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/preview.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Sending the exact length makes the body fixed-length, and close ends the
                // exchange.
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
            }
        });
        server.start();
        try {
            GlideUrl url = new GlideUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/preview.png");
            DataFetcher<InputStream> fetcher = Glide.buildStreamModelLoader(GlideUrl.class, app).getResourceFetcher(url, 0, 0);
            // Glide's stream loader for GlideUrl must resolve to OkHttpDataFetcher, which shows
            // that the OkHttp integration is registered.
            assertTrue(fetcher instanceof OkHttpDataFetcher);
            InputStream in = fetcher.loadData(Priority.NORMAL);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The stream is read one byte at a time until read returns -1 at the end.
            for (int b = in.read(); b != -1; b = in.read()) {
                out.write(b);
            }
            fetcher.cleanup();
            assertEquals(4, out.size());
        } finally {
            // The finally block stops the server with no delay, even when an assertion fails.
            server.stop(0);
        }
    }
}
