/*
 * Builds and shows a custom rating dialog whose three buttons lead to the store page, a feedback
 * email or a plain close, and logs an analytics event for each. showRateIfNeeded is the entry
 * point. It shows the dialog only when the stored flag is unset and RateChecker agrees, then
 * writes the flag on a background thread. The dialog is held in a field so the click listener and
 * a later showDialog call can dismiss it.
 */
package com.ixvonix.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ikeyboard.emoji.samsungemoji.R;
import com.bralerix.plugin.manager.App;

/**
 * Shows the rating dialog at most once per install. The RATE_KEY flag in BoostPrefs preferences
 * blocks further prompts.
 */
public class RateDialogHelper {
    /**
     * Read by both the instance check and the static check, so both must use the BoostPrefs file.
     */
    private static final String RATE_KEY = "com.kikatech.theme.shared.preference.key.RATE";
    private SharedPreferences preferences;
    private Dialog dialog;

    public RateDialogHelper(@NonNull Context context) {
        preferences = BoostPrefs.getPreferences(context);
    }

    /**
     * Inflates the layout and overrides its texts with strings from another resource package. All
     * three buttons get one shared listener that switches on the view id. As a side effect it also
     * assigns the dialog field.
     */
    private Dialog createDialog(Context context) {
        dialog = new Dialog(context, R.style.MyDialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_guide_install, null);
        dialog.setContentView(view);
        View btnOk = view.findViewById(R.id.btn_ok);
        TextView rate_title = (TextView) view.findViewById(R.id.rate_title);
        TextView btn_ok_text = (TextView) view.findViewById(R.id.btn_ok_text);
        TextView btn_not = (TextView) view.findViewById(R.id.btn_not);
        View ic_delete = view.findViewById(R.id.ic_delete);

        rate_title.setText(com.monti.lib.cw.R.string.rate_title_1);
        btn_ok_text.setText(com.monti.lib.cw.R.string.rate_ok_1);
        btn_not.setText(com.monti.lib.cw.R.string.rate_not_1);
        View.OnClickListener onClickListener = createClickListener();
        btnOk.setOnClickListener(onClickListener);
        btn_not.setOnClickListener(onClickListener);
        ic_delete.setOnClickListener(onClickListener);

        return dialog;
    }

    private void showDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
        // Dismisses a dialog left from an earlier call, so a second call does not stack a second
        // dialog from this helper.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = createDialog(context);
        dialog.setCanceledOnTouchOutside(false);

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }

        // Touching outside is disabled and the buttons call dismiss, so this fires only on other
        // cancellation, such as the back key.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Analytics.logEvent(App.getAppContext(), "rate_cancel");
            }
        });

        dialog.show();
    }

    public boolean showRateIfNeeded(Context context, DialogInterface.OnDismissListener dismissListener) {
        if (shouldShowRate()) {
            // The dialog is shown before the flag is queued. The flag is set whichever button the
            // user later picks, so a close or cancel also counts as rated.
            showDialog(context, dismissListener);
            // Show "Rate us" only once
            markRated();
            Analytics.logEvent(context, "rate_show");
            return true;
        }
        return false;
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch dismisses the dialog before acting, and logs with the application
                // context rather than the dialog's.
                switch (v.getId()) {
                    case R.id.btn_ok:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Analytics.logEvent(App.getAppContext(), "rate_ok");
                        AnalyticsHelper.openMarket(App.getAppContext(), App.getAppContext().getPackageName(), "theme_rate");
                        break;
                    case R.id.btn_not:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Analytics.logEvent(App.getAppContext(), "rate_not");
                        sendFeedbackEmail();
                        break;
                    case R.id.ic_delete:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Analytics.logEvent(App.getAppContext(), "rate_close");
                        break;
                }
            }
        };
    }

    public boolean shouldShowRate() {
        // Returns false once the flag is stored. Otherwise it defers to RateChecker, which gets
        // the application context, not the caller's.
        return !preferences.getBoolean(RATE_KEY, false) && RateChecker.shouldRate(App.getAppContext());
    }

    /**
     * Static form of shouldShowRate for callers without a helper; it reads the same key, so both
     * agree once markRated's write lands.
     */
    public static boolean isRateDue(@NonNull Context context) {
        return !BoostPrefs.getPreferences(context).getBoolean(RATE_KEY, false) && RateChecker.shouldRate(App.getAppContext());
    }

    private void markRated() {
        App.runInBackground(new Runnable() {
            @Override
            public void run() {
                // commit writes synchronously on the background thread. Until it finishes,
                // shouldShowRate can still return true.
                preferences.edit().putBoolean(RATE_KEY, true).commit();
            }
        });
    }

    private void sendFeedbackEmail() {
        try {
            Uri uri = Uri.parse("mailto:feedback@mail.example");
            Intent it = new Intent(Intent.ACTION_SENDTO);
            // NEW_TASK is needed because the activity is started from the application context
            // rather than an activity.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setData(uri);

            it.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
            it.putExtra(Intent.EXTRA_TEXT, "");

            App.getAppContext().startActivity(it);
        } catch (Exception e) {
            Toast.makeText(App.getAppContext(), "There is no email client in your app!", Toast.LENGTH_SHORT).show();
        }
    }
}
