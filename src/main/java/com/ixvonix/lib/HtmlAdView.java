/*
 * Hosts an MRAID ad in a WebView. Every page it loads starts with a script that defines
 * window.mraid and routes the ad's calls to a Java object named mraidBridge. Bridge runs expand,
 * resize and close on the main thread, and sendEvent and reportError run script that calls
 * mraid._fire. The script and Java keep separate copies of the ad's state. The script's copy
 * changes only when a stateChange event delivers the name that Java looks up from the model.
 */
package com.ixvonix.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import kk.octopusx.mraid.OXBannerView;

/**
 * The MRAID container: a WebView whose pages get an mraid object. The ad's expand, resize, close
 * and open calls reach the banner on the main thread; state, size and errors go back to the ad as
 * mraid events.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HtmlAdView extends WebView {
    /**
     * Indexed by model.getState() - 1, so the five names follow PlacementType's constants 1 to 5.
     * For example, EXPANDED (3) gives index 2, which is "expanded".
     */
    private static final String[] STATE_NAMES = {"loading", "default", "expanded", "resized", "hidden"};
    /**
     * The script keeps listeners per event name, the state string s (starting at 'loading') and
     * the last resize properties. The ad's calls forward to mraidBridge, and resize sends the
     * stored properties as JSON. _fire stores the first argument as the new state on a
     * stateChange, then calls each listener with the remaining arguments.
     */
    private static final String MRAID_JS = "<script>(function(){var l={},s='loading',rp={};window.mraid={"
            + "getVersion:function(){return '2.0';},getState:function(){return s;},"
            + "addEventListener:function(e,f){(l[e]=l[e]||[]).push(f);},"
            + "removeEventListener:function(e,f){l[e]=(l[e]||[]).filter(function(x){return x!==f;});},"
            + "setResizeProperties:function(p){rp=p;},getResizeProperties:function(){return rp;},"
            + "expand:function(u){mraidBridge.expand(u||'');},resize:function(){mraidBridge.resize(JSON.stringify(rp));},"
            + "close:function(){mraidBridge.close();},open:function(u){mraidBridge.open(u);},"
            + "_fire:function(e){var a=[].slice.call(arguments,1);if(e==='stateChange'){s=a[0];}"
            + "(l[e]||[]).forEach(function(f){f.apply(null,a);});}};})();</script>";

    private final ContentCallback model;
    private final OXBannerView banner;
    /**
     * WebView calls must run on the main thread, so both the event script and the bridge callbacks
     * are posted through this handler.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HtmlAdView(Context context, ContentCallback model, OXBannerView banner) {
        super(context);
        this.model = model;
        this.banner = banner;
        getSettings().setJavaScriptEnabled(true);
        // The name must match the mraidBridge calls inside MRAID_JS.
        addJavascriptInterface(new Bridge(), "mraidBridge");
    }

    /**
     * Loads the page with the mraid object ahead of its content.
     */
    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // A null data string becomes empty, so the page still gets the mraid object.
        loadDataWithBaseURL(null, MRAID_JS + (data == null ? "" : data), mimeType, encoding, null);
    }

    public void reportError(String message) {
        // JSONObject.quote turns the message into a quoted, escaped JavaScript string literal.
        fire(EventType.error.name(), JSONObject.quote(message));
    }

    /**
     * Tells the ad of a ready, stateChange or sizeChange event, with the current state or size.
     */
    public void sendEvent(String eventName) {
        if (EventType.stateChange.name().equals(eventName)) {
            fire(eventName, JSONObject.quote(STATE_NAMES[model.getState() - 1]));
        } else if (EventType.sizeChange.name().equals(eventName)) {
            float density = getResources().getDisplayMetrics().density;
            // Reports the size in density-independent units. For example, a 720×1000 px view at
            // density 2.0 sends "360,500", which reaches the listeners as two numbers.
            fire(eventName, Math.round(getWidth() / density) + "," + Math.round(getHeight() / density));
        } else {
            // ready and any other name are sent with no arguments.
            fire(eventName, "");
        }
    }

    private void fire(final String event, final String args) {
        // The window.mraid guard skips the call on a page that lacks the object. An empty args
        // string leaves the call with the event name only.
        final String script = "window.mraid&&mraid._fire('" + event + "'" + (args.isEmpty() ? "" : "," + args) + ")";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    /**
     * The ad's calls, from the page's thread.
     */
    public class Bridge {
        @JavascriptInterface
        public void expand(final String url) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    banner.expand(url, new ExpandProperties());
                }
            });
        }

        @JavascriptInterface
        public void resize(final String properties) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Malformed JSON from the page still triggers a resize, passing null
                        // properties.
                        banner.resize(ResizeProperties.fromJson(new JSONObject(properties)));
                    } catch (JSONException e) {
                        banner.resize(null);
                    }
                }
            });
        }

        @JavascriptInterface
        public void close() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    banner.close();
                }
            });
        }

        @JavascriptInterface
        public void open(String url) {
            // An intent with FLAG_ACTIVITY_NEW_TASK opens the URL in whatever app handles it.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
