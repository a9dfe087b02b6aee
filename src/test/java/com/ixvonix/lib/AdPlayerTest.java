/*
 * Robolectric tests that drive the ad library end to end against a LocalServer serving stubs/data.
 * They cover request signing, VAST video loading through a wrapper, the order of quartile pings,
 * failure messages, MRAID banner resize, expand and close through the JavaScript bridge, and
 * native ad impressions and clicks. Each test starts its own server and points the ad URL setting
 * at it. Assertions check the listener events recorded in events and the request paths the server
 * logged. Because HTTP completes asynchronously, tests poll with await, which idles the main
 * looper between short sleeps.
 */
package com.ixvonix.lib;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ixvonix.stubserver.LocalServer;

import kk.octopusx.OXRequest;
import kk.octopusx.mraid.OXBannerView;
import kk.octopusx.vast.VastVideoActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdPlayerTest {
    private Application app;
    private LocalServer server;
    /**
     * Listener callbacks in the order they arrived; failureOf and some tests clear it so that
     * index 0 is the newest load's first event.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Records "ready", "start", "complete" or the failure text itself, so tests can compare
     * events.toString() with strings such as "[start]".
     */
    private final VideoPlaybackListener listener = new VideoPlaybackListener() {
        @Override
        public void onReady() {
            events.add("ready");
        }

        @Override
        public void onFailure(String error) {
            events.add(error);
        }

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }
    };

    @Before
    public void setUp() throws Exception {
        Statics.reset();
        app = RuntimeEnvironment.getApplication();
        server = LocalServer.start(new File("stubs/data"), 0);
        // Points the ad endpoint setting at this test's server, so loadVideo and banner loads are
        // answered from stubs/data.
        SettingsUtils.putString(app, AdConfigProvider.KEY_AD_URL, server.baseUrl() + "v1/ad");
    }

    @After
    public void tearDown() {
        // Each test starts a new server in setUp, so each one is stopped here.
        server.stop();
    }

    /** Idles the main looper until the condition holds, while the ad player's HTTP runs. */
    private static void await(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls up to 500 times with a 10 ms sleep, about 5 s plus idle time. The condition is
        // checked before each sleep, so a condition that already holds returns at once. Idling
        // runs the callbacks that finished work posts to the main thread.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A final check, so a timeout fails with the message what.
        assertTrue(what, done.call());
    }

    private boolean requested(String path) {
        // True only when a logged request path equals path exactly, such as "/track/start".
        return server.requests().contains(path);
    }

    @Test
    public void theAdRequestCarriesTheDeviceAndASignatureOverItsFields() throws Exception {
        // The app key and test mode are stored before the request is built and serialized, so that
        // they appear in its JSON.
        SettingsUtils.putString(app, DeviceInfo.KEY_APP_KEY, "key-1");
        SettingsUtils.putBoolean(app, AdConfigProvider.KEY_AD_TEST_MODE, true);
        OXRequest request = OXRequest.onBuild(app, "native", "zone-1");
        JSONObject json = new JSONObject(request.toJson(app));

        assertEquals("key-1", json.getString("app_key"));
        assertEquals(app.getPackageName(), json.getString("app_bundle"));
        assertEquals(1, json.getInt("test"));
        assertEquals("zone-1", json.getString("auid"));
        // The sign field matches a signature made with "theme-app-secret". The two checks below
        // show it changes with another secret and with another zone, so the zone is part of what
        // is signed.
        assertEquals(AdUtils.sign(request, "theme-app-secret"), json.getString("sign"));
        assertNotEquals(AdUtils.sign(request, "other"), json.getString("sign"));
        assertNotEquals(AdUtils.sign(OXRequest.onBuild(app, "native", "zone-2"), "theme-app-secret"), json.getString("sign"));
    }

    @Test
    public void aServedVideoFollowsItsWrapperAndPlaysTheMediaThatFitsTheScreen() throws Exception {
        VideoAdManager.getInstance().loadVideo(app, "zone-video", listener);
        await("player started", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // loadVideo reports start once the player activity is launched.
                return events.contains("start");
            }
        });
        // Robolectric records launched activities instead of running them, so the test builds the
        // player from this intent itself.
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VastVideoActivity.class.getName(), player.getComponent().getClassName());

        final VastVideoActivity activity = Robolectric.buildActivity(VastVideoActivity.class, player).setup().get();
        // idleFor also runs main-thread posts delayed by up to 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The player's VideoView is found by the fixed id it is given.
        VideoView video = (VideoView) activity.findViewById(88888);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("media/theme_360.mp4"));
        await("impressions pinged", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The served ad comes through a wrapper, so the inline ad's impression and the
                // wrapper's own impression must both be pinged.
                return requested("/track/impression") && requested("/track/wrapper_impression");
            }
        });
    }

    @Test
    public void quartilesCountFromPlaybackThenCompleteFollows() throws Exception {
        // A duration with milliseconds and a companion without its optional click-through.
        String inline = inlineVast().replace("00:00:20", "00:00:04.000").replaceAll("<CompanionClickThrough>.*</CompanionClickThrough>", "");
        // Sets the manager's loader to a parser over the local XML, skipping the ad fetch;
        // tracking URLs still point at the server.
        VideoAdManager.getInstance().loader = VastAdParser.create(app).fromObject(new VastAdResponse(inline)).setListener(listener);
        VideoAdManager.getInstance().loader.start(app);
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(VastVideoActivity.class.getName(), player.getComponent().getClassName());
        VastVideoActivity activity = Robolectric.buildActivity(VastVideoActivity.class, player).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 1.5 s of wall time would already pass the 1 s first quartile if timing counted from
        // launch. A tick count of 0 and no start or quartile pings show that timing counts only
        // from preparation.
        Thread.sleep(1500);
        assertEquals(0, VastVideoActivity.getTickCount(activity));
        assertFalse(requested("/track/firstQuartile") || requested("/track/midpoint") || requested("/track/start"));

        VideoView video = (VideoView) activity.findViewById(88888);
        // Robolectric's VideoView does not prepare on its own, so the test fires the prepared
        // callback by hand to begin playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(Looper.getMainLooper()).idle();
        await("third quartile pinged", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requested("/track/thirdQuartile");
            }
        });
        // Completion is likewise fired by hand once the third quartile has been seen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        await("complete pinged", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requested("/track/complete");
            }
        });
        List<String> order = Arrays.asList("/track/start", "/track/firstQuartile", "/track/midpoint", "/track/thirdQuartile", "/track/complete");
        List<String> pings = server.requests();
        // Keeps only the tracking paths, in arrival order. Equality then requires each one exactly
        // once and in this order; a duplicate ping would fail it.
        pings.retainAll(order);
        assertEquals(order, pings);
    }

    /** The served inline VAST, pointing at this test's server. */
    private String inlineVast() throws Exception {
        // Reads the stub from disk and replaces the {base} placeholder so that its tracking and
        // media URLs reach this server.
        return new String(java.nio.file.Files.readAllBytes(new File("stubs/data/v1/ad/vast_inline.xml").toPath()), "UTF-8")
                .replace("{base}", server.baseUrl());
    }

    private String failureOf(String vastXml) throws Exception {
        events.clear();
        VastAdParser.create(app).fromObject(new VastAdResponse(vastXml)).setListener(listener).start(app);
        await("a failure", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        // Only the first event counts; anything later is ignored.
        return events.get(0);
    }

    @Test
    public void everyVastFailureReachesTheListener() throws Exception {
        String inline = inlineVast();
        // Each bad input maps to its own message. An empty string gives "input string is null" and
        // cut-off XML gives "sax error". No mp4 media gives "no available media file", a missing
        // AdTitle gives "parse ad error", and a wrapper to an absent URL gives "redirect error".
        assertEquals("input string is null", failureOf(""));
        assertEquals("sax error", failureOf("<VAST><Ad>"));
        assertEquals("no available media file", failureOf(inline.replaceAll("type=\"video/mp4\"", "type=\"video/avi\"")));
        assertEquals("parse ad error", failureOf(inline.replace("<AdTitle>New keyboard themes</AdTitle>", "")));
        assertEquals("redirect error", failureOf("<VAST><Ad><Wrapper><VASTAdTagURI>" + server.baseUrl() + "missing.xml</VASTAdTagURI></Wrapper></Ad></VAST>"));
        // At least one of the failures above must also ping the ad's error tracking URL.
        await("error pinged", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requested("/track/error");
            }
        });

        events.clear();
        // A bundled asset path that does not exist fails after a single idle, with no server
        // involved.
        VideoAdManager.getInstance().loadAd(app, "vast/missing.xml", listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("asset file damaged", events.get(0));

        events.clear();
        // The server answers the next request with status 500. The single event is
        // {"code":500,"message":"failed on request"}, which events.toString() wraps in brackets.
        server.failNext(500);
        VideoAdManager.getInstance().loadVideo(app, "zone-video", listener);
        await("a failure", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        assertEquals("[{\"code\":500,\"message\":\"failed on request\"}]", events.toString());
    }

    @Test
    public void aBundledVideoAdPlays() throws Exception {
        // A bundled VAST asset needs no server for the ad itself; one idle is enough to reach
        // start.
        VideoAdManager.getInstance().loadAd(app, "vast/house_ad.xml", listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[start]", events.toString());
        assertEquals(VastVideoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private OXBannerView loadBanner() throws Exception {
        // The banner is placed in a real activity's content view, 200 px tall, so it has a window
        // to lay out in.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final OXBannerView banner = new OXBannerView(host);
        host.setContentView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        banner.loadAd(OXRequest.onBuild(app, "banner", "zone-banner"), new BannerAdListener() {
            @Override
            public void onAdLoaded(OXBannerView loaded) {
                events.add("loaded");
            }

            @Override
            public void onAdFailed(OXBannerView failed, String error) {
                // Failures are recorded as "failed " plus the error, so the caller can tell them
                // from "loaded".
                events.add("failed " + error);
            }
        });
        // Waits for either outcome; callers assert which one arrived.
        await("banner loaded", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        return banner;
    }

    private static String lastScript(OXBannerView banner) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idles first so queued script calls run, then returns the last JavaScript the ad's web
        // view evaluated, which is how state changes and errors reach the ad.
        return shadowOf(OXBannerView.getAdView(banner)).getLastEvaluatedJavascript();
    }

    @Test
    public void aBannerShowsItsMarkupAndResizesAndClosesThroughTheBridge() throws Exception {
        OXBannerView banner = loadBanner();
        assertEquals("[loaded]", events.toString());
        HtmlAdView ad = OXBannerView.getAdView(banner);
        assertTrue(ad.getParent() == banner);
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("Try the new themes"));
        // A freshly loaded banner reports the "default" state to the ad.
        assertTrue(lastScript(banner).contains("'stateChange',\"default\""));

        // A 200×100 resize at offsetY 100 with the close control at bottom-left.
        ad.new Bridge().resize("{\"width\":200,\"height\":100,\"offsetX\":0,\"offsetY\":100,\"customClosePosition\":\"bottom-left\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlacementType.RESIZED, OXBannerView.getMraidModel(banner).getState());
        assertTrue(lastScript(banner).contains("\"resized\""));
        RelativeLayout.LayoutParams adAt = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        RelativeLayout.LayoutParams closeAt = (RelativeLayout.LayoutParams) OXBannerView.getCloseButton(banner).getLayoutParams();
        // At bottom-left, the close control shares the ad's left edge, and its top is the ad's top
        // plus the ad's height minus the close control's height.
        assertEquals(adAt.leftMargin, closeAt.leftMargin);
        assertEquals(adAt.topMargin + adAt.height - closeAt.height, closeAt.topMargin);

        // With no customClosePosition the position falls back to top-right. The close control's
        // left is then the ad's left plus its width minus the close width, and its top matches the
        // ad's top.
        ad.new Bridge().resize("{\"width\":200,\"height\":100,\"offsetX\":0,\"offsetY\":100}");
        shadowOf(Looper.getMainLooper()).idle();
        closeAt = (RelativeLayout.LayoutParams) OXBannerView.getCloseButton(banner).getLayoutParams();
        assertEquals(adAt.leftMargin + adAt.width - closeAt.width, closeAt.leftMargin);
        assertEquals(adAt.topMargin, closeAt.topMargin);

        ad.new Bridge().resize("{\"width\":10,\"height\":100}");
        // A width of 10 is refused and the reason is sent to the ad as a script error.
        assertTrue(lastScript(banner).contains("Size must be at least the minimum close area size."));

        // Closing from the resized state puts the ad back in the banner in the default state.
        ad.new Bridge().close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.getParent() == banner);
        assertEquals(PlacementType.DEFAULT, OXBannerView.getMraidModel(banner).getState());
    }

    @Test
    public void anExpandedBannerComesBackWhenItsDialogCloses() throws Exception {
        OXBannerView banner = loadBanner();
        HtmlAdView ad = OXBannerView.getAdView(banner);
        // An empty URL expands the banner's own ad into a dialog.
        ad.new Bridge().expand("");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(PlacementType.EXPANDED, OXBannerView.getMraidModel(banner).getState());
        assertTrue(lastScript(banner).contains("\"expanded\""));

        // Clicking the dialog's close button dismisses it and returns the ad view to the banner.
        OXBannerView.getExpandDialog(banner).closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(ad.getParent() == banner);
        assertEquals(PlacementType.DEFAULT, OXBannerView.getMraidModel(banner).getState());

        final OXBannerView failing = banner;
        // When the expand URL is missing, the failure goes to the ad. No new dialog opens, and the
        // state stays default.
        ad.new Bridge().expand(server.baseUrl() + "missing.html");
        await("failed expand reported", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lastScript(failing).contains("Can not load the expand url.");
            }
        });
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
        assertEquals(PlacementType.DEFAULT, OXBannerView.getMraidModel(banner).getState());

        // A URL expand loads that page into a new HtmlAdView at index 0 of the dialog's
        // rootLayout. Here the page is the VAST stub, checked by its AdTitle text.
        ad.new Bridge().expand(server.baseUrl() + "v1/ad/vast_inline.xml");
        await("two-part expand shown", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        HtmlAdView page = (HtmlAdView) OXBannerView.getExpandDialog(banner).rootLayout.getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("New keyboard themes"));
    }

    @Test
    public void aNativeAdViewShowsTheServedAdAndOpensItsLink() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdView2 adView = new AdView2(host);
        // A fixed 1080 px width gives the native layout something to measure against.
        host.setContentView(adView, new ViewGroup.LayoutParams(1080, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        adView.loadAd(OXRequest.onBuild(app, "native", "zone-native"));
        final AdView2 view = adView;
        await("native ad shown", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // titleView is checked for null first, because the poll can run before the ad's
                // views are bound.
                return view.titleView != null && "Aurora Lock Screen".contentEquals(view.titleView.getText());
            }
        });
        await("impression pinged", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return requested("/track/native_impression");
            }
        });

        Intent landing = new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "landing/native"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for the landing VIEW intent so that the click has an activity to
        // resolve to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(landing, browser);
        ((View) adView.actionView.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must open the landing URL the ad served.
        assertEquals(landing.getData(), shadowOf(app).getNextStartedActivity().getData());
        await("click pinged", new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The click ping may arrive after the activity starts, so it is polled for.
                return requested("/track/native_click");
            }
        });
    }
}
