/*
 * Turns VAST XML into ad state and drives the tracking pings. A caller builds it with create,
 * picks a source with fromAssets or fromObject, sets a listener and calls start, which hands the
 * XML to parseXml. parseXml adds tracking, click and error URLs from every document it reads, and
 * follows the first VASTAdTagURI back into itself through RedirectCallback. For an inline document
 * it reads the ad, media files and companion, then launches VastVideoActivity. Outcomes reach the
 * listener through Runnables posted to the main looper.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import kk.octopusx.vast.VastVideoActivity;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class VastAdParser {
    /**
     * This is the only way to construct the parser; the stored context is later used to start
     * VastVideoActivity.
     */
    public static VastAdParser create(Context context) {
        VastAdParser parser = new VastAdParser();
        parser.context = context;
        return parser;
    }

    /**
     * Both source setters write sourceType, so the last one called wins.
     */
    public final VastAdParser fromAssets(String assetFile) {
        sourceType = "from_assets";
        assetPath = assetFile;
        return this;
    }

    public final VastAdParser fromObject(VastAdResponse ad) {
        sourceType = "from_obj";
        adSource = ad;
        return this;
    }

    /**
     * Runs r on the main thread, creating the Handler on first use, and drops a null r. Listener
     * callbacks come through here, so they run on the main thread whichever thread called
     * parseXml.
     */
    void postToMain(Runnable r) {
        if (r != null) {
            if (handler == null)
                handler = new Handler(Looper.getMainLooper());
            handler.post(r);
        }
    }

    public final VastAdParser setListener(VideoPlaybackListener videoPlaybackListener) {
        listener = videoPlaybackListener;
        return this;
    }

    /**
     * Needs a listener and a source chosen beforehand, because sourceType is compared with equals.
     * Parsing runs on the calling thread. On a fresh parser an asset read failure pings no error
     * URLs, since no document has been read yet.
     */
    public final void start(Context context) {
        if (listener == null) {
            throw new IllegalArgumentException("vast ad listener not defined");
        } else if (sourceType.equals("from_assets")) {
            try {
                parseXml(AssetUtils.readAsset(context, assetPath));
            } catch (IOException e) {
                postToMain(new AssetErrorRunnable(this));
            }
        } else if (sourceType.equals("from_obj")) {
            parseXml(adSource.getVastXml());
        }
    }

    /**
     * Created lazily by postToMain and bound to the main looper.
     */
    private Handler handler = null;
    private Context context;
    private String sourceType, assetPath;

    /**
     * These lists only grow, and each parsed document, redirect wrappers included, adds to them.
     * Tracking pings therefore cover the whole redirect chain.
     */
    private List<String> impressionUrls = new ArrayList<String>();

    private List<String> startUrls = new ArrayList<String>();
    private List<String> firstQuartileUrls = new ArrayList<String>();
    private List<String> midpointUrls = new ArrayList<String>();
    private List<String> thirdQuartileUrls = new ArrayList<String>();
    private List<String> completeUrls = new ArrayList<String>();
    private List<String> pauseUrls = new ArrayList<String>();
    private List<String> muteUrls = new ArrayList<String>();
    private List<String> unmuteUrls = new ArrayList<String>();
    private List<String> fullscreenUrls = new ArrayList<String>();

    private List<String> clickTrackingUrls = new ArrayList<String>();

    private List<String> errorUrls = new ArrayList<String>();

    private String adTitle;
    private String duration;

    private List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    private String clickThroughUrl;
    private VastAdResponse adSource;
    VideoPlaybackListener listener;

    /**
     * Once-only guards for the impressions and the three quartiles; the start and complete URLs
     * have no such guard.
     */
    private boolean impressionsFired = false;
    private boolean firstQuartileFired = false;
    private boolean midpointFired = false;
    private boolean thirdQuartileFired = false;

    /**
     * Posts the loaded callback and fires the impression URLs at most once. impressionsFired guards this
     * method only, not fireStart.
     */
    public final void trackImpressions() {
        if (!impressionsFired) {
            postToMain(new AdLoadedRunnable(this));

            for (String url : impressionUrls) {
                HtmlFetcher.getInstance().fetch(url, null);
            }

            impressionsFired = true;
        }
    }

    /**
     * Pings every ClickTracking URL on each call, with no guard against repeats.
     */
    public final void fireClickTrackings() {
        for (String url : clickTrackingUrls) {
            HtmlFetcher.getInstance().fetch(url, null);
        }
    }

    /**
     * Each early failure branch of parseXml calls this, and so does RedirectCallback.onFailure; it
     * pings the error URLs from every document parsed so far.
     */
    public final void fireErrors() {
        for (String url : errorUrls) {
            HtmlFetcher.getInstance().fetch(url, null);
        }
    }

    public final void fireStart() {
        for (String url : startUrls) {
            HtmlFetcher.getInstance().fetch(url, null);
        }
    }

    /**
     * This may be called again on later ticks; the flag makes only the first call ping the URLs.
     */
    public final void fireFirstQuartile() {
        if (!firstQuartileFired) {
            for (String url : firstQuartileUrls) {
                HtmlFetcher.getInstance().fetch(url, null);
            }

            firstQuartileFired = true;
        }
    }

    public final void fireMidpoint() {
        if (!midpointFired) {
            for (String url : midpointUrls) {
                HtmlFetcher.getInstance().fetch(url, null);
            }

            midpointFired = true;
        }
    }

    public final void fireThirdQuartile() {
        if (!thirdQuartileFired) {
            for (String url : thirdQuartileUrls) {
                HtmlFetcher.getInstance().fetch(url, null);
            }

            thirdQuartileFired = true;
        }
    }

    public final void fireComplete() {
        for (String url : completeUrls) {
            HtmlFetcher.getInstance().fetch(url, null);
        }
    }

    public final String getClickThroughUrl() {
        return clickThroughUrl;
    }

    /**
     * Reads Duration as SS, MM:SS or HH:MM:SS, with any millisecond part (".mmm") dropped. For
     * example, "00:01:30.500" gives 0*3600 + 1*60 + 30 = 90. Any other number of parts gives 0.
     */
    public final int getDurationSeconds() {
        int secs = 0;
        // For example, "5.25" splits to ["5"] and gives 5, and "01:02" gives 62.
        String[] tokens = duration.split("\\.")[0].split(":");

        if (tokens.length == 1) {
            secs = Integer.parseInt(tokens[0]);
        } else if (tokens.length == 2) {
            secs = Integer.parseInt(tokens[0]) * 60 + Integer.parseInt(tokens[1]);
        } else if (tokens.length == 3) {
            secs = Integer.parseInt(tokens[0]) * 3600 + Integer.parseInt(tokens[1]) * 60 + Integer.parseInt(tokens[2]);
        }

        return secs;
    }

    public final boolean hasCompanionAd() {
        return companionAd != null;
    }

    /**
     * Handles both the first document and each redirect response. The empty-input, configuration,
     * SAX, IO and null-document branches each post one failure Runnable, then ping the error URLs
     * gathered so far.
     */
    void parseXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            postToMain(new NullInputRunnable(this));
            fireErrors();
        } else {
            // The XML is parsed from memory through a StringReader, so there is no stream to
            // close.
            StringReader reader = new StringReader(xml);
            InputSource source = new InputSource(reader);
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            // Keep external entities out of parsing where the parser supports these features
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException e) {
                // features not supported by this parser
            }
            DocumentBuilder builder;

            Document document;
            try {
                builder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                postToMain(new ConfigErrorRunnable(this));
                fireErrors();
                return;
            }

            try {
                document = builder.parse(source);
            } catch (SAXException e) {
                postToMain(new SaxErrorRunnable(this));
                fireErrors();
                return;
            } catch (IOException e) {
                postToMain(new IoErrorRunnable(this));
                fireErrors();
                return;
            }

            if (document == null) {
                postToMain(new DocumentErrorRunnable(this));
                fireErrors();
            } else {
                // URLs are read before the redirect check, so a wrapper's tracking and error URLs
                // stay when the chain moves on.
                parseDocument(document);

                NodeList nl = document.getElementsByTagName("VASTAdTagURI");

                // A document with a VASTAdTagURI is a wrapper, and only its first tag is followed.
                // No listener call is made here; the fetched document decides the outcome.
                if (nl.getLength() != 0) {
                    String redirectUrl = getNodeText(nl.item(0));
                    HtmlFetcher.getInstance().fetch(redirectUrl, new RedirectCallback(this));
                } else {
                    try {
                        parseAd(document);

                        // Media files of unsupported types were filtered out, so a document that
                        // has only those ends here.
                        if (mediaFiles.isEmpty()) {
                            postToMain(new NoMediaFileRunnable(this));
                            fireErrors();
                        } else {
                            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an
                            // activity; VastLoadCallback passes an application context.
                            Intent intent = new Intent(context, VastVideoActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            postToMain(new AdStartedRunnable(this));
                        }
                    } catch (Exception e) {
                        // Runtime failures in parseAd or the launch land here, such as a
                        // NumberFormatException from a missing width or a null node from a missing
                        // AdTitle.
                        postToMain(new ParseErrorRunnable(this));
                    }
                }
            }
        }
    }

    /**
     * Each lookup scans the whole document by tag name, so nesting is ignored and elements from
     * every Ad and Creative are merged.
     */
    private void parseDocument(Document document) {
        NodeList nl = document.getElementsByTagName("Impression");
        parseImpressions(nl);

        nl = document.getElementsByTagName("Tracking");
        parseTrackingEvents(nl);

        nl = document.getElementsByTagName("ClickTracking");
        parseClickTrackings(nl);

        nl = document.getElementsByTagName("Error");
        parseErrors(nl);
    }

    private void parseImpressions(NodeList nl) {
        for (int i = 0, len = nl.getLength(); i < len; ++i) {
            Node node = nl.item(i);
            impressionUrls.add(getNodeText(node));
        }
    }

    /**
     * Sorts each Tracking element by its event attribute. A missing attribute reads as "" and,
     * like any event not listed, is skipped.
     */
    private void parseTrackingEvents(NodeList nl) {
        for (int i = 0, len = nl.getLength(); i < len; ++i) {
            Node node = nl.item(i);
            String event = getAttribute(node, "event");

            if (event.equals("start")) {
                startUrls.add(getNodeText(node));
            } else if (event.equals("firstQuartile")) {
                firstQuartileUrls.add(getNodeText(node));
            } else if (event.equals("midpoint")) {
                midpointUrls.add(getNodeText(node));
            } else if (event.equals("thirdQuartile")) {
                thirdQuartileUrls.add(getNodeText(node));
            } else if (event.equals("complete")) {
                completeUrls.add(getNodeText(node));
            } else if (event.equals("pause")) {
                pauseUrls.add(getNodeText(node));
            } else if (event.equals("mute")) {
                muteUrls.add(getNodeText(node));
            } else if (event.equals("unmute")) {
                unmuteUrls.add(getNodeText(node));
            } else if (event.equals("fullscreen")) {
                fullscreenUrls.add(getNodeText(node));
            }
        }
    }

    private void parseClickTrackings(NodeList nl) {
        if (nl != null) {
            for (int i = 0, len = nl.getLength(); i < len; ++i) {
                Node node = nl.item(i);
                clickTrackingUrls.add(getNodeText(node));
            }
        }
    }

    private void parseErrors(NodeList nl) {
        if (nl != null) {
            for (int i = 0, len = nl.getLength(); i < len; ++i) {
                Node node = nl.item(i);
                errorUrls.add(getNodeText(node));
            }
        }
    }

    /**
     * Set only when the document has a CompanionAds element, and null otherwise; hasCompanionAd
     * and CompanionAd's getters check for null.
     */
    CompanionAd companionAd;

    /**
     * Reads the first AdTitle and first Duration in document order; getDurationSeconds later
     * splits the stored Duration text.
     */
    private void parseAd(Document document) {
        NodeList nl = document.getElementsByTagName("AdTitle");
        adTitle = getNodeText(nl.item(0));

        nl = document.getElementsByTagName("Duration");
        duration = getNodeText(nl.item(0));

        nl = document.getElementsByTagName("ClickThrough");

        // ClickThrough is optional; without it, clickThroughUrl keeps its earlier value, which is
        // null on a fresh parser.
        if (nl != null && nl.getLength() > 0) {
            clickThroughUrl = getNodeText(nl.item(0));
        }

        nl = document.getElementsByTagName("MediaFile");
        parseMediaFiles(nl);

        nl = document.getElementsByTagName("CompanionAds");

        if (nl.getLength() > 0) {
            companionAd = parseCompanionAd(document);
        }
    }

    /**
     * Takes the first Companion and the first StaticResource anywhere in the document; they need
     * not be nested in each other.
     */
    private CompanionAd parseCompanionAd(Document document) {
        CompanionAd ad = new CompanionAd(this);

        NodeList nl = document.getElementsByTagName("Companion");
        Node node = nl.item(0);

        // An absent width or height reads as "", and Integer.parseInt then throws, which parseXml
        // reports as a parse ad error.
        ad.width = Integer.parseInt(getAttribute(node, "width"));
        ad.height = Integer.parseInt(getAttribute(node, "height"));

        // Parse the creative
        nl = document.getElementsByTagName("StaticResource");
        node = nl.item(0);

        ad.creativeType = getAttribute(node, "creativeType");
        ad.resourceUrl = getNodeText(node);

        // Parse the click through, which is optional
        nl = document.getElementsByTagName("CompanionClickThrough");
        if (nl.getLength() > 0) {
            ad.clickThroughUrl = getNodeText(nl.item(0));
        }

        return ad;
    }

    /**
     * Keeps only FLV, MP4, HLS and 3GPP entries, matched exactly and case-sensitively; other types
     * are dropped without notice.
     */
    private void parseMediaFiles(NodeList nl) {
        for (int i = 0, len = nl.getLength(); i < len; ++i) {
            MediaFile mediaFile = parseMediaFile(nl.item(i));

            if (mediaFile.getType().equals("video/x-flv") ||
                    mediaFile.getType().equals("video/mp4") ||
                    mediaFile.getType().equals("application/x-mpegURL") ||
                    mediaFile.getType().equals("video/3gpp")) {
                mediaFiles.add(mediaFile);
            }
        }
    }

    /**
     * The width and height must parse as integers. The bitrate, scalable and maintainAspectRatio
     * attributes are optional and keep 0 or false when absent.
     */
    private MediaFile parseMediaFile(Node node) {
        MediaFile file = new MediaFile(this);

        file.delivery = getAttribute(node, "delivery");
        file.width = Integer.parseInt(getAttribute(node, "width"));
        file.height = Integer.parseInt(getAttribute(node, "height"));
        file.type = getAttribute(node, "type");

        String bitrateStr = getAttribute(node, "bitrate");

        if (!TextUtils.isEmpty(bitrateStr)) {
            file.bitrate = Integer.parseInt(bitrateStr);
        }

        String scBool = getAttribute(node, "scalable");

        if (!TextUtils.isEmpty(scBool)) {
            file.scalable = Boolean.parseBoolean(scBool);
        }

        scBool = getAttribute(node, "maintainAspectRatio");

        if (!TextUtils.isEmpty(scBool)) {
            file.maintainAspectRatio = Boolean.parseBoolean(scBool);
        }

        file.url = getNodeText(node);

        return file;
    }

    /**
     * Returns the first child whose trimmed data is not empty. For example, children "\n  " and
     * then a CDATA " clip.mp4 " give "clip.mp4". If every child is blank the last trimmed value ""
     * comes back, and with no children the result is null. Each child is cast to CharacterData.
     */
    private static String getNodeText(Node node) {
        NodeList nl = node.getChildNodes();
        String text = null;

        for (int i = 0, len = nl.getLength(); i < len; ++i) {
            text = ((CharacterData) nl.item(i)).getData().trim();

            if (text.length() != 0) {
                break;
            }
        }

        return text;
    }

    /**
     * Returns "" for a null node or an absent attribute, so callers can use equals or
     * TextUtils.isEmpty on the result without a null check.
     */
    private static String getAttribute(Node node, String attributeName) {
        String attrValue = "";
        if (node != null) {
            NamedNodeMap attributes = node.getAttributes();
            Node attribute = attributes.getNamedItem(attributeName);
            if (attribute != null) {
                attrValue = attribute.getNodeValue();
            }
        }

        return attrValue;
    }

    /**
     * In landscape (width greater than height) the file whose height is nearest the screen height
     * wins; otherwise the nearest width wins, and a tie keeps the earlier file. Example: on a
     * 1920x1080 screen, heights 720, 1080 and 1080 pick the second file, because the third only
     * ties it.
     */
    public final MediaFile pickMediaFile(int screenWidth, int screenHeight) {
        MediaFile bestMedia = null;

        if (mediaFiles.isEmpty()) {
            return null;
        } else if (screenWidth > screenHeight) {
            for (MediaFile media : mediaFiles) {
                if (bestMedia == null) {
                    bestMedia = media;
                } else {
                    int currentBest = Math.abs(bestMedia.height - screenHeight);
                    bestMedia = (currentBest <= Math.abs(media.height - screenHeight) ? bestMedia : media);
                }
            }
        } else {
            for (MediaFile media : mediaFiles) {
                if (bestMedia == null) {
                    bestMedia = media;
                } else {
                    int currentBest = Math.abs(bestMedia.width - screenWidth);
                    bestMedia = (currentBest <= Math.abs(media.width - screenWidth) ? bestMedia : media);
                }
            }
        }

        return bestMedia;
    }

    public final CompanionAd getCompanionAd() {
        return companionAd;
    }
}
