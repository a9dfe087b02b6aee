/*
 * Robolectric tests of small library pieces: LoadingView progress, InterceptRecyclerView touch
 * interception together with SpacingItemDecoration, DefaultItemStore and ListItemQueue ordering,
 * HttpClient2 against the stub server, OptimizeEventDispatcher listener handling, ByteSize
 * formatting, DisplayConfig values and Sticker parceling. The tests share nothing but the
 * application; each one builds the objects it checks.
 */
package com.ixvonix.lib;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralerix.plugin.request.model.Item;
import com.bralerix.plugin.sticker.Sticker;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.stubserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anInflatedLoadingViewRunsItsProgressToTheEnd() {
        LoadingView loading = (LoadingView) LayoutInflater.from(app).inflate(R.layout.view_loading, null);
        // A short interval, so five seconds of main-looper time is enough for the progress to
        // reach 100.
        loading.setInterval(10);
        loading.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(100, ((ProgressBar) loading.findViewById(R.id.pb_loading)).getProgress());
        assertEquals("100%", ((TextView) loading.findViewById(R.id.tv_progress)).getText().toString());
        // At 100 the percent text reads "100%" and the status text is the check_progress_3 string.
        assertEquals(app.getString(R.string.check_progress_3), ((TextView) loading.findViewById(R.id.tv_status)).getText().toString());
        loading.stop();
    }

    @Test
    public void theInterceptingListLetsOnlyTheLastItemTakeTouchesAndSpacesItsItems() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout page = new LinearLayout(host);
        page.setOrientation(LinearLayout.VERTICAL);
        // A 100 px view above the list puts the list's top at screen y 100, which touchAt mirrors.
        page.addView(new View(host), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        InterceptRecyclerView list = new InterceptRecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // 12 px spacing, which shows up as the first row's left edge at 12.
        list.addItemDecoration(new SpacingItemDecoration(12));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Three rows of 100 px inside a list 300 px high.
                return 3;
            }
        });
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        host.setContentView(page);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, list.getChildAt(0).getLeft());

        // A touch at list y 150 is intercepted by the list, while a touch at y 250 is passed on to
        // the row there.
        assertTrue(list.onInterceptTouchEvent(touchAt(150)));
        assertFalse(list.onInterceptTouchEvent(touchAt(250)));
    }

    /** A touch at y in the list's own coordinates, 100 px lower on the screen. */
    private static MotionEvent touchAt(float y) {
        // The event is built at screen y + 100 and then offset back by 100, so getY gives y in
        // list coordinates while getRawY keeps the screen position.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, y + 100, 0);
        event.offsetLocation(0, -100);
        return event;
    }

    private static Item item(String pkg, String key) {
        Item item = new Item();
        item.pkgName = pkg;
        item.key = key;
        return item;
    }

    @Test
    public void itemStoresReorderReplaceAndQueue() {
        DefaultItemStore store = new DefaultItemStore();
        Item a = item("a", null);
        Item p = item("p", "VIEW_TYPE_ACTIVE_PREVIEW");
        Item c = item("c", null);
        // The item keyed VIEW_TYPE_ACTIVE_PREVIEW stays right after a, and c moves to the front:
        // [a, p, c] becomes [c, a, p].
        List<Item> order = store.reorderActivePreview(new ArrayList<>(Arrays.asList(a, p, c)));
        assertEquals(Arrays.asList(c, a, p), order);

        List<Item> mine = new ArrayList<>(Arrays.asList(a));
        // After the replace, the insert at the front and the removal, the store holds two items: c
        // first, then one with a null pkgName.
        store.replaceItems(mine);
        store.insertItemFirst(c);
        store.removeItem(a);
        assertEquals(2, store.getItems().size());
        assertEquals(c, store.getItems().get(0));
        assertNull(store.getItems().get(1).pkgName);

        ListItemQueue queue = new ListItemQueue();
        // The queue polls in the order given and returns null once it is empty.
        queue.replaceAll(Arrays.asList(a, c));
        assertEquals(a, queue.poll());
        assertEquals(c, queue.poll());
        assertNull(queue.poll());
    }

    @Test
    public void theHttpHelperReturnsTheBodyAndFailsOnAnErrorStatus() throws Exception {
        LocalServer server = LocalServer.start(new File("stubs/data"), 0);
        try {
            // The stub locker list body contains lock_aurora.png.
            assertTrue(HttpClient2.fetchUrl(server.baseUrl() + "v1/locker/hilocker", app).contains("lock_aurora.png"));
            // The next request gets status 503, which fetchUrl turns into a RuntimeException whose
            // message includes the code.
            server.failNext(503);
            try {
                HttpClient2.fetchUrl(server.baseUrl() + "v1/locker/hilocker", app);
                fail("no error");
            } catch (RuntimeException expected) {
                assertTrue(expected.getMessage().contains("503"));
            }
        } finally {
            // Stopped in finally, so the server is shut down even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void optimizeEventsReachEachListenerOnce() {
        final List<OptimizeEventDispatcher.OptimizeEvent> seen = new ArrayList<>();
        OptimizeEventDispatcher.OptimizeListener listener = new OptimizeEventDispatcher.OptimizeListener() {
            @Override
            public void onOptimizeEvent(OptimizeEventDispatcher.OptimizeEvent event) {
                seen.add(event);
            }
        };
        final OptimizeEventDispatcher dispatcher = OptimizeEventDispatcher.getInstance();
        // A listener that removes itself in its callback does not keep the event from the next.
        OptimizeEventDispatcher.OptimizeListener once = new OptimizeEventDispatcher.OptimizeListener() {
            @Override
            public void onOptimizeEvent(OptimizeEventDispatcher.OptimizeEvent event) {
                seen.add(event);
                dispatcher.removeListener(this);
            }
        };
        // once is first and removes itself while the show event is being delivered, and listener
        // still receives that event.
        dispatcher.addListener(once);
        dispatcher.addListener(listener);
        // Added twice, yet it receives each event only once.
        dispatcher.addListener(listener);
        dispatcher.onAdShow();
        dispatcher.removeListener(listener);
        // Both listeners are gone by now, so the hide event reaches nobody and seen holds two show
        // events, one from once and one from listener.
        dispatcher.onAdHide();
        assertEquals(Arrays.asList(OptimizeEventDispatcher.OptimizeEvent.OPTIMIZE_AD_SHOW, OptimizeEventDispatcher.OptimizeEvent.OPTIMIZE_AD_SHOW), seen);
    }

    @Test
    public void sizesDisplaySettingsAndStickersKeepTheirValues() {
        // 1536 bytes is 1.5 KB, printed with two decimals; zero bytes gives an empty unit.
        assertEquals("1.50KB", ByteSize.formatBytes(1536));
        assertEquals("", ByteSize.fromBytes(0).unit);
        assertEquals("GB", ByteSize.fromBytes(ByteSize.GIGABYTE).unit);

        DisplayConfig.init(app, 6);
        assertEquals(4, DisplayConfig.columnCount);
        // The spacing is 15 dp converted with the screen density and rounded.
        assertEquals(Math.round(15 * app.getResources().getDisplayMetrics().density), DisplayConfig.spacingPx);

        Sticker sticker = new Sticker("smile", Arrays.asList("happy", "face"));
        sticker.setUpdateTime(42L);
        Parcel parcel = Parcel.obtain();
        // After writing, the read position is moved back to 0 so that createFromParcel reads from
        // the start.
        sticker.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Sticker copy = Sticker.CREATOR.createFromParcel(parcel);
        assertEquals("smile", copy.title);
        assertEquals(Arrays.asList("happy", "face"), copy.tags);
    }
}
