/*
 * Decides whether to show the install guide and builds the install and exit dialogs. The show
 * history is kept in preferences as one string of the form "count|time". recordShow writes it,
 * shouldShowInstallGuide and isIntervalPassed read it back through parseHistory, and
 * clearShowHistory empties it. Exit guides are preloaded through GuideManager, with a fallback to
 * a default guide kind. They are shown later from whichever kind is cached, primary first. The
 * single instance also holds an in-memory exit-guide switch.
 */
package com.ixvonix.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ikeyboard.emoji.samsungemoji.R;

public class InstallGuideManager{
    private static final String SHOW_HISTORY_KEY = "key_install_page_show_history";
    private static final String separator = "|";  //show count + separator + last show time
    private static final int maxShowCount = 2;
    private static final int oneDayMillis = 24*60*60*1000;
    /**
     * Ordinals of the two exit-guide kinds, used as the keys for GuideManager preload, cache
     * checks and show calls.
     */
    private final int exitGuideOrdinal = AdConstants.GuideKind.Native_Guide_Exit.ordinal();
    private final int defaultExitGuideOrdinal = AdConstants.GuideKind.Native_Guide_Exit_Default.ordinal();
    /**
     * Held only in memory on the singleton, so it resets to false when the process restarts;
     * isExitGuideEnabled reports it only while INSTALL_GUIDE_ENABLED is on.
     */
    private boolean exitGuideEnabled = false;
    private static InstallGuideManager instance = null;

    private InstallGuideManager(){

    }

    public static synchronized InstallGuideManager getInstance() {
        if (instance == null) {
            instance = new InstallGuideManager();
        }
        return instance;
    }
    /**
     * Returns true when the flag is off, when no usable history exists, or when the stored count
     * cannot be parsed. Otherwise it returns false once count + 1 exceeds 2 or the interval has
     * passed. Example: "1|1000" read at time 3,601,000 gives 1 + 1 = 2, which is not above 2, and
     * one hour has not passed, so the result is true. "2|1000" gives false.
     */
    public boolean shouldShowInstallGuide(@NonNull Context context){
        boolean shouldPop = true;

        if(FeatureFlags.INSTALL_GUIDE_ENABLED) {
            String history = readShowHistory(context);
            String[] records = parseHistory(history);
            if (TextUtils.isEmpty(records[0]) || TextUtils.isEmpty(records[1]))
                shouldPop = true;
            else {
                int count = 0;
                try {
                    count = Integer.parseInt(records[0]);
                } catch (Exception e) {
                    return true;
                }

                // isIntervalPassed reads and parses the preferences again rather than reusing the
                // records above.
                boolean intervalPassed = isIntervalPassed(context, System.currentTimeMillis());
                shouldPop = count + 1 > maxShowCount || intervalPassed ? false : true;
            }
        }
        return shouldPop;
    }
    public boolean isIntervalPassed(@NonNull Context context, long currentTime){
        String[] records = parseHistory(readShowHistory(context));
        boolean intervalPassed = true;
       if(TextUtils.isEmpty(records[0]) || TextUtils.isEmpty(records[1]))
               return true;

        try {
            long lastTime = Long.parseLong(records[1]);
            // The difference must be strictly more than 86,400,000 ms. If the time cannot be
            // parsed, the exception is swallowed and the default true is returned.
            intervalPassed = currentTime - lastTime > oneDayMillis;
        }
        catch (Exception e){
        }
        return intervalPassed;
    }
    @Nullable
    private String readShowHistory(@NonNull Context context){
        String history = null;
        SharedPreferences settingsPrefs = BoostPrefs.getPreferences(context);
        if(settingsPrefs != null){
            history = settingsPrefs.getString(SHOW_HISTORY_KEY, null);
        }
        return history;
    }
    public void setExitGuideEnabled(boolean enabled){
        exitGuideEnabled = enabled;
    }
    public boolean isExitGuideEnabled(){
        if(FeatureFlags.INSTALL_GUIDE_ENABLED){
            return exitGuideEnabled;
        }
        return false;
    }
    /**
     * The count is increased, but the stored time is kept, so the day interval is measured from
     * the first recorded show. For example, "1|5000" becomes "2|5000". A count that cannot be
     * parsed, including a history without a separator, resets the history to "1|now".
     */
    public void recordShow(@NonNull Context context){
        SharedPreferences settingsPrefs = BoostPrefs.getPreferences(context);
        if(settingsPrefs != null){
            long currentTime = System.currentTimeMillis();
            String history = settingsPrefs.getString(SHOW_HISTORY_KEY, null);
            if(!TextUtils.isEmpty(history)){
                try{
                    String[] records = parseHistory(history);
                    int count = Integer.parseInt(records[0]) + 1;
                    history = buildHistory(count, records[1]);
                }
                catch (Exception e){
                    history = null;
                }
            }
            if(TextUtils.isEmpty(history))
                history = buildHistory(1, Long.toString(currentTime));

            settingsPrefs.edit().putString(SHOW_HISTORY_KEY, history).apply();
        }
    }
    public void clearShowHistory(@NonNull Context context){
        SharedPreferences settingsPrefs = BoostPrefs.getPreferences(context);
        if(settingsPrefs != null){
            // An empty string is written rather than removing the key; parseHistory and both
            // readers treat it as no history.
            settingsPrefs.edit().putString(SHOW_HISTORY_KEY, "").apply();
        }
    }
    @NonNull
    @Size(value = 2)
    private String[] parseHistory(@Nullable String history){
        String[] records = new String[]{null, null};
        if(!TextUtils.isEmpty(history)){
            try {
                int index = history.indexOf(separator);
                // The index must be greater than zero, so a string that starts with "|" or has no
                // separator gives two nulls. Everything after the first separator becomes the
                // time, so "3|12|5" gives a time of "12|5", and parseLong on it fails.
                if (index > 0) {
                    records[0] = history.substring(0, index);
                    records[1] = history.substring(index + 1);
                }
            }
            catch (Exception e){
                records[0] = null;
                records[1] = null;
            }
        }

        return records;
    }
    private String buildHistory(int showCount, @NonNull String lastTime){
        return Integer.toString(showCount) + separator + lastTime;
    }
    /**
     * Inflates the layout, attaches the listeners to the views that exist, shows the dialog at
     * once and returns it. A couponTextRes of zero or less keeps the text already in the layout.
     */
    @NonNull
    public Dialog buildInstallImeDialog(@NonNull Context context, @Nullable DialogInterface.OnShowListener showListener, @Nullable DialogInterface.OnDismissListener dismissListener, @Nullable View.OnClickListener couponClickListener, @Nullable View.OnClickListener gotoClickListener, @Nullable View.OnClickListener closeClickListener, int couponTextRes){
        View view = View.inflate(context, R.layout.dialog_guide_install_ime_splash, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.InstallDialog);
        View btnGet = view.findViewById(R.id.btn_get);
        View btnClose = view.findViewById(R.id.btn_close);
        View image = view.findViewById(R.id.guide_install_img);
        // coupon text set
        TextView couponText = (TextView) view.findViewById(R.id.guide_install_text);
        if(btnGet != null){
            btnGet.setOnClickListener(gotoClickListener);
        }
        if(image != null){
            image.setOnClickListener(couponClickListener);
        }
        if(btnClose != null){
            btnClose.setOnClickListener(closeClickListener);
        }
        if(couponText != null){
            if(couponTextRes > 0)
                couponText.setText(couponTextRes);
        }
        builder.setView(view);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(dismissListener);
        dialog.setOnShowListener(showListener);
        dialog.show();
        return dialog;
    }
    /**
     * Returns null without showing anything while EXIT_GUIDE_ENABLED is off. Otherwise it is built
     * and shown the same way as the install dialog, with exit and cancel buttons.
     */
    @Nullable
    public Dialog buildInstallExitDialog(@NonNull Context context, @Nullable DialogInterface.OnShowListener showListener, @Nullable DialogInterface.OnDismissListener dismissListener, @Nullable View.OnClickListener positiveClick, @Nullable View.OnClickListener negativeClick){
        Dialog dialog = null;
        if(FeatureFlags.EXIT_GUIDE_ENABLED) {
            View view = View.inflate(context, R.layout.dialog_guide_install_exit_splash, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.InstallDialog);
            View btnExit = view.findViewById(R.id.btn_exit);
            View btnCancel = view.findViewById(R.id.btn_cancel);

            if(btnExit != null){
                btnExit.setOnClickListener(positiveClick);
            }
            if(btnCancel != null){
                btnCancel.setOnClickListener(negativeClick);
            }

            builder.setView(view);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(false);
            dialog.setOnDismissListener(dismissListener);
            dialog.setOnShowListener(showListener);
            dialog.show();
        }
        return dialog;
    }
    /**
     * Starts loading the primary exit guide. A null context or a disabled flag makes this do
     * nothing.
     */
    public void preloadExitGuides(@Nullable final Context context){
        if(FeatureFlags.EXIT_GUIDE_ENABLED){
            if(context != null){
                GuideManager.getInstance().preloadNativeAd(context, exitGuideOrdinal, new GuideListener() {
                    @Override
                    public void onAdShown() {

                    }

                    // falls back to the default exit guide when the primary one fails
                    @Override
                    public void onAdClosed() {

                        // The default kind is requested only from onAdClosed. The primary's
                        // onAdError and onAdResult callbacks are empty and start no fallback.
                        GuideManager.getInstance().preloadNativeAd(context, defaultExitGuideOrdinal, new GuideListener() {
                            @Override
                            public void onAdShown() {

                            }

                            @Override
                            public void onAdClosed() {

                            }

                            @Override
                            public void onAdClicked() {

                            }

                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdResult(boolean success) {

                            }

                            @Override
                            public void onAdError() {

                            }
                        });
                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdResult(boolean success) {

                    }

                    @Override
                    public void onAdError() {

                    }
                });
            }
        }
    }
    /**
     * Checks only the GuideManager cache for either kind; it starts no loading.
     */
    public boolean canShowExitGuide(){
        return FeatureFlags.EXIT_GUIDE_ENABLED && (isPrimaryGuideAvailable() || isSecondaryGuideAvailable());
    }
    private boolean isPrimaryGuideAvailable(){
        return GuideManager.getInstance().hasCachedAd(exitGuideOrdinal);
    }
    private boolean isSecondaryGuideAvailable(){
        return GuideManager.getInstance().hasCachedAd(defaultExitGuideOrdinal);
    }
    /**
     * The primary kind is shown when it is cached, otherwise the default kind. If neither is
     * cached, nothing happens. The requestCode is passed on to GuideManager unchanged.
     */
    public void showExitGuideIn(@Nullable Activity activity, int requestCode){
        if(FeatureFlags.EXIT_GUIDE_ENABLED){
            if(activity != null){
                if(isPrimaryGuideAvailable()){
                    GuideManager.getInstance().showNativeAdForResult(exitGuideOrdinal, activity, null, requestCode);
                }
                else if(isSecondaryGuideAvailable())
                    GuideManager.getInstance().showNativeAdForResult(defaultExitGuideOrdinal, activity, null, requestCode);
            }
        }
    }
}
