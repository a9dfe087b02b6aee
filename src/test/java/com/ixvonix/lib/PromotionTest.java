/*
 * Robolectric tests for the promotion screens. They cover PromoController handing app lists and
 * image URLs to LockerPromotionActivity through intent extras, the activity's paged grids and
 * buttons, the settings switches, PromotionFragment reporting clicks to its host, adapter
 * rebinding, the finger animator's lifecycle, and how HiLocker API answers are routed to
 * callbacks. Before each test, setUp clears static state and starts a LocalServer that serves stub
 * files from stubs/data. It stores that server's base URL under the API base-URL key, so API
 * requests reach it, and tearDown stops it again. Started activities are read one at a time from
 * the shadow application's queue.
 */
package com.ixvonix.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralerix.plugin.activity.HilockerPreviewActivity;
import com.bralerix.plugin.request.model.HiLockerData;
import com.bralerix.plugin.request.model.HiLockerInfo;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.stubserver.LocalServer;

import net.valleto.item.ViewInfo;
import net.valleto.lockerview.baseview.BasePromotionView;
import net.valleto.prmotion.LockerPromotionActivity;
import net.valleto.prmotion.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private Application app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Static singletons and caches survive between tests in one run, so they are cleared
        // before anything reads them. Otherwise, for example, a RecommendCache filled by an
        // earlier test would already be non-empty.
        Statics.reset();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the OS pick a free port; baseUrl() reports the URL with that port.
        server = LocalServer.start(new File("stubs/data"), 0);
        // The API manager reads this key to build its requests, so it must be written before any
        // code in the test issues one.
        SettingsUtils.putString(app, KeyboardApiManager.KEY_API_BASE_URL, server.baseUrl());
    }

    @After
    public void tearDown() {
        // Each test gets its own server from setUp, so the one started for this test is stopped
        // here.
        server.stop();
    }

    private Intent nextStarted() {
        // Each call removes one intent from the queue, so consecutive calls return launches in the
        // order they happened, and null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void promotionShowsTheServersAppsAndImagesTwice() throws Exception {
        PromoController promo = new PromoController();
        // The cache is filled off the test thread. The loop waits up to 500 × 10 ms = 5 s until
        // both the recommend list and the HiLocker infos are non-empty. On timeout it just falls
        // through, and the assertions below fail.
        for (int i = 0; i < 500 && (RecommendCache.getInstance().getRecommends().isEmpty()
                || RecommendCache.getInstance().getHiLockerInfos().isEmpty()); i++) {
            Thread.sleep(10);
        }

        // The first tryShow opens page index 0 and the second opens index 1. The third returns
        // false, so the promotion is shown twice in all.
        assertTrue(promo.tryShow());
        Intent intent = nextStarted();
        // The package names arrive in the same order as they appear in the stub data.
        assertEquals(Arrays.asList("com.example.weather", "com.example.music", "com.example.notes"),
                intent.getStringArrayListExtra(LockerPromotionActivity.APP_PKG_NAMES_EXTRA));
        // Image paths from the stub are resolved against the local server's base URL.
        assertEquals(server.baseUrl() + "images/lock_aurora.png", intent.getStringArrayListExtra(LockerPromotionActivity.IMG_URLS_EXTRA).get(0));
        assertEquals(0, intent.getIntExtra(LockerPromotionActivity.INITIAL_PAGE_IDX_EXTRA, -1));
        assertTrue(promo.tryShow());
        assertEquals(1, nextStarted().getIntExtra(LockerPromotionActivity.INITIAL_PAGE_IDX_EXTRA, -1));
        assertFalse(promo.tryShow());

        // The first intent, with initial page 0, is used to build the real activity; setup() runs
        // it through create, start and resume.
        LockerPromotionActivity screen = Robolectric.buildActivity(LockerPromotionActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.recycler_view_view_pager);
        // Page 0 holds the 3 server apps and page 1 holds 4 items. The indicator container has one
        // child per page, so 2.
        assertEquals(3, page(pager, 0).getAdapter().getItemCount());
        assertEquals(4, page(pager, 1).getAdapter().getItemCount());
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.view_pager_indicator_container)).getChildCount());
    }

    private static RecyclerView page(ViewPager pager, int index) {
        // This assumes the pager's children are the page RecyclerViews in page order. Only pages
        // the ViewPager has already created are children.
        return (RecyclerView) pager.getChildAt(index);
    }

    @Test
    public void unpairedAppListsFallBackToTheBuiltInWallpapers() {
        // There are two image URLs but only one package name. Lists of unequal length are not
        // paired, and the first page falls back to the 5 built-in wallpapers.
        Intent intent = new Intent(app, LockerPromotionActivity.class)
                .putStringArrayListExtra(LockerPromotionActivity.APP_URLS_EXTRA, new ArrayList<>(Arrays.asList("a.png", "b.png")))
                .putStringArrayListExtra(LockerPromotionActivity.APP_PKG_NAMES_EXTRA, new ArrayList<>(Arrays.asList("com.a")));
        LockerPromotionActivity screen = Robolectric.buildActivity(LockerPromotionActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.recycler_view_view_pager);
        assertEquals(5, page(pager, 0).getAdapter().getItemCount());
    }

    @Test
    public void promotionButtonSettingsAndItemPreview() {
        // With no extras, the screen shows the built-in wallpapers.
        LockerPromotionActivity screen = Robolectric.buildActivity(LockerPromotionActivity.class).setup().get();
        screen.findViewById(R.id.btn_promotion).performClick();
        // While com.hilocker is not installed, the promotion button opens a store listing for it.
        assertTrue(nextStarted().getDataString().contains("details?id=com.hilocker&"));

        // Once the package is installed with a launcher activity, the same button starts the app
        // itself.
        Statics.install("com.hilocker", true);
        screen.findViewById(R.id.btn_promotion).performClick();
        assertEquals("com.hilocker", nextStarted().getComponent().getPackageName());

        screen.findViewById(R.id.btn_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        RecyclerView grid = page((ViewPager) screen.findViewById(R.id.recycler_view_view_pager), 0);
        // Clicking the first cell opens the preview, which carries that cell's ViewInfo; the first
        // cell uses PATTERN_LAYOUT_IDS[0].
        grid.getChildAt(0).performClick();
        Intent preview = nextStarted();
        assertEquals(HilockerPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Building the preview from the captured intent checks that it actually inflates its clock
        // view.
        HilockerPreviewActivity shown = Robolectric.buildActivity(HilockerPreviewActivity.class, preview).setup().get();
        ViewInfo info = preview.getParcelableExtra(HilockerPreviewActivity.EXTRA_INFO);
        assertTrue(shown.findViewById(R.id.clock_time) != null);
        assertEquals(info.layoutRes, LockerWallpapers.PATTERN_LAYOUT_IDS[0]);

        screen.findViewById(R.id.btn_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsSwitchesStoreTheirFlagsAndTellTheLockScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.btn_battry)).setChecked(false);
        // The read uses true as its default, so a false result proves the switch wrote the flag.
        // Turning the switch off also sends ACTION_DEACTIVATE as the most recent broadcast.
        assertFalse(SettingsUtils.getBoolean(app, SettingsUtils.KEY_BATTERY_LOCK, true));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(SettingsActivity.ACTION_DEACTIVATE, sent.get(sent.size() - 1).getAction());

        ((SwitchCompat) settings.findViewById(R.id.notification_tool_switch_btn)).setChecked(false);
        // Switching off the notification tool stores false, and ToolManager's current package
        // becomes this app's own package.
        assertFalse(SettingsUtils.getBoolean(app, SettingsUtils.KEY_SHOW_NOTIFICATION_TOOL, true));
        assertEquals(app.getPackageName(), ToolManager.getCurrentPackage());
    }

    /**
     * A minimal activity that implements the listener so PromotionFragment can report clicks to
     * its host; clicked keeps the last item reported.
     */
    public static class Host extends Activity implements PromotionFragment.OnPromotionClickListener {
        ViewInfo clicked;

        @Override
        public void onPromotionClick(ViewInfo item) {
            clicked = item;
        }
    }

    @Test
    public void promotionGridHandsClicksToItsHost() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment synchronously, and idling the main looper then runs its
        // posted work, such as laying out the grid.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, PromotionFragment.newInstance(6)).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) host.findViewById(R.id.recycler_view);
        assertEquals(5, grid.getAdapter().getItemCount());

        // Clicking the second cell reports the item that uses PATTERN_LAYOUT_IDS[1], and that
        // cell's first child is a BasePromotionView.
        grid.getChildAt(1).performClick();
        assertEquals(LockerWallpapers.PATTERN_LAYOUT_IDS[1], host.clicked.layoutRes);
        assertTrue(((ViewGroup) grid.getChildAt(1)).getChildAt(0) instanceof BasePromotionView);
        // The background stays centred at the display's size after every layout pass.
        View background = ((ViewGroup) grid.getChildAt(1)).getChildAt(0).findViewById(R.id.background);
        assertEquals(DisplayUtils.getMinDisplaySize(host), background.getWidth());
    }

    @Test
    public void aRecycledPromotionCellShowsItsNewItem() {
        // The two items differ only in id and background drawable, so the drawable shows which
        // item is bound.
        ViewInfo first = new ViewInfo(0, LockerWallpapers.PATTERN_LAYOUT_IDS[0], LockerWallpapers.PromotionType.PROMOTION_HILOCKER, R.drawable.locker, null, "", "", "");
        ViewInfo second = new ViewInfo(1, LockerWallpapers.PATTERN_LAYOUT_IDS[0], LockerWallpapers.PromotionType.PROMOTION_HILOCKER, R.drawable.ad_mark, null, "", "", "");
        PromotionAdapter adapter = new PromotionAdapter(Arrays.asList(first, second), null);
        // One holder is bound at position 0 and then at position 1, as a recycled cell would be.
        // Its background must end up showing the second item's drawable.
        PromotionAdapter.PromotionViewHolder holder = adapter.inflateHolder(new FrameLayout(app), 1);
        adapter.bindPromotion(holder, 0);
        adapter.bindPromotion(holder, 1);
        ImageView background = (ImageView) holder.container.findViewById(R.id.background);
        // getCreatedFromResId gives the resource id the shown drawable was loaded from.
        assertEquals(R.drawable.ad_mark, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theFingerHintStopsWithTheScreen() throws Exception {
        ActivityController<LockerPromotionActivity> screen = Robolectric.buildActivity(LockerPromotionActivity.class).setup();
        // Robolectric ends an endless animator after its second run, so the hint is started anew.
        screen.get().startFingerAnimation();
        // fingerAnimator is private, so it is read by reflection; renaming the field breaks this
        // test.
        java.lang.reflect.Field field = LockerPromotionActivity.class.getDeclaredField("fingerAnimator");
        field.setAccessible(true);
        ValueAnimator finger = (ValueAnimator) field.get(screen.get());
        assertTrue(finger.isStarted());
        // Taking the activity through pause, stop and destroy must stop the animator.
        screen.pause().stop().destroy();
        assertFalse(finger.isStarted());
    }

    @Test
    public void serverAnswersReachTheirCallbacks() throws Exception {
        // failNext makes the server answer the next request with that status. 503 reaches
        // onServerError and 404 reaches onError; once the server is stopped, the connection fails
        // and onNetworkError is called.
        assertEquals("server 503", fetchHiLocker(503));
        assertEquals("error 404", fetchHiLocker(404));
        server.stop();
        assertEquals("network", fetchHiLocker(0));
    }

    private String fetchHiLocker(int failWith) throws Exception {
        // A value of 0 means no failure is injected, so the request goes to whatever the server is
        // doing at that moment.
        if (failWith != 0) {
            server.failNext(failWith);
        }
        // The one-element array lets the anonymous callback hand back its result. The latch lets
        // the test thread wait for a callback that may arrive on another thread.
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        KeyboardApiManager.getInstance().getHiLocker(app).fetchHiLocker().enqueue(new KeyboardApiManager.ApiCallback<HiLockerData<HiLockerInfo>>() {
            @Override
            public void onSuccess(Response<HiLockerData<HiLockerInfo>> response, HiLockerData<HiLockerInfo> body) {
                result[0] = "ok";
                done.countDown();
            }

            @Override
            public void onError(Response<HiLockerData<HiLockerInfo>> response, KeyboardApiManager.ErrorResponse errorResponse, String message) {
                // The code comes from the parsed error body, not from the HTTP response.
                result[0] = "error " + errorResponse.code;
                done.countDown();
            }

            @Override
            public void onServerError(Response<HiLockerData<HiLockerInfo>> response, String message) {
                result[0] = "server " + response.code();
                done.countDown();
            }

            @Override
            public void onNetworkError(IOException e) {
                result[0] = "network";
                done.countDown();
            }
        });
        // This fails if no callback arrives within 10 s. A countDown before a successful await
        // makes result[0] visible to the waiting thread.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }
}
