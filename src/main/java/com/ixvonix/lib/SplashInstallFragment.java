/*
 * Hosts a splash screen that asks the user to install a target package and hands the view work to
 * a presenter chosen from the host intent. onCreate reads the package from the arguments,
 * onCreateView builds the presenter and a settings button, and the resume, pause and destroy
 * callbacks pass through to the presenter. tryShowInstallPrompt and showExitDialog open dialogs
 * built by InstallGuideManager. One weak reference holds whichever dialog is open, and each
 * dismissal starts a ten-second timer that allows the install prompt again. The dialog-shown flag
 * kept by KeyboardInstallNotificationService moves later prompts from the install dialog to the
 * exit guide.
 */
package com.ixvonix.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ikeyboard.emoji.samsungemoji.R;
import com.bralerix.plugin.activity.SplashActivity;
import com.bralerix.plugin.service.KeyboardInstallNotificationService;
import com.bralerix.plugin.view.SplashInstallView;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

import java.lang.ref.WeakReference;

import net.valleto.prmotion.SettingsActivity;

public class SplashInstallFragment extends Fragment {

    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/developer?id=Example+Developer";
    private CountDownTimer cooldownTimer;
    private SplashInstallView installView;
    /**
     * Default target package, used unless an argument overrides it.
     */
    protected String targetPackage = "com.emoji.coolkeyboard";
    /**
     * Weak reference: the dialog may be collected once nothing else holds it, so every use checks
     * get() for null.
     */
    @Nullable
    private WeakReference<Dialog> dialogRef = null;
    /**
     * Set on the first showExitDialog call that gets past the checks and never reset, so the exit
     * dialog is tried at most once per fragment.
     */
    private boolean exitDialogShown = false;
    private SplashPresenter installHelper;
    private boolean installDialogShown;
    /**
     * Blocks repeat install prompts until the cooldown finishes or the dialog fails to build.
     */
    private boolean promptShown;

    public static SplashInstallFragment newInstance(String packageName) {
        SplashInstallFragment fragment = new SplashInstallFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PKG_NAME, packageName);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static final String EXTRA_PKG_NAME = "EXTRA_PKGNAME";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getString with a default also covers arguments that lack the key or hold null for
            // it.
            targetPackage = getArguments().getString(EXTRA_PKG_NAME, "com.emoji.coolkeyboard");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the root tag are not applied.
        installView = (SplashInstallView) inflater.inflate(R.layout.splash_install_view, null);
        // Built after the view exists, since both presenter types take it.
        installHelper = createInstallHelper();
        View settingButton = installView.findViewById(R.id.btn_setting);
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
            }
        });
        return installView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        installHelper.bindView();
        // The timer is only created here; dialog dismissals start it.
        ensureCooldownTimer();
        // Exit guides are preloaded only once the install dialog has been shown, since only then
        // does tryShowInstallPrompt offer them.
        if (KeyboardInstallNotificationService.isInstallDialogShown(getContext())) {
            InstallGuideManager.getInstance().preloadExitGuides(getContext());
        }
    }

    /**
     * With no activity, or no usable data extra, a ThemeInstallPresenter for targetPackage is
     * built; a data extra that parses to content gives a PushInstallPresenter instead.
     */
    private SplashPresenter createInstallHelper() {
        SplashPresenter presenter;
        Activity activity = getActivity();
        if (activity == null) {
            presenter = new ThemeInstallPresenter(installView, getContext(), targetPackage);
        } else {
            Intent intent = activity.getIntent();
            String data = intent.getStringExtra("data");
            // For example, a data extra holding JSON that Gson turns into non-null content selects
            // the push presenter.
            if (!TextUtils.isEmpty(data)) {
                PushMsgContentSmartCrossList content = ResourceDataManager.getInstance().getGson().fromJson(data, PushMsgContentSmartCrossList.class);
                if (content != null) {
                    // The extra is blanked on the activity's intent, so a later call reads empty
                    // data and builds the theme presenter.
                    intent.putExtra("data", "");
                    activity.setIntent(intent);
                    presenter = new PushInstallPresenter(activity.getApplicationContext(), installView, content);
                } else {
                    presenter = new ThemeInstallPresenter(installView, activity.getApplicationContext(), targetPackage);
                }
            } else {
                presenter = new ThemeInstallPresenter(installView, activity.getApplicationContext(), targetPackage);
            }
        }
        return presenter;
    }

    /**
     * Returns true when a dialog or exit guide was shown.
     */
    public boolean tryShowInstallPrompt() {
        boolean shown = false;
        // The stored flag picks the branch: before any install dialog has been shown, the dialog
        // is offered; after that, the exit guide, if InstallGuideManager allows one.
        installDialogShown = KeyboardInstallNotificationService.isInstallDialogShown(getContext());
        if (!installDialogShown) {
            // Nothing is shown when the target package is already installed.
            if (!PackageUtils.isPackageInstalled(getContext(), targetPackage)) {
                // promptShown is set before showing, so calls during the cooldown return false; a
                // dismissal at t = 0 allows the prompt again at t = 10 s.
                if (!promptShown) {
                    promptShown = true;
                    installView.onDialogShown();
                    shown = showInstallDialog();
                }
            }
        } else if (InstallGuideManager.getInstance().canShowExitGuide()) {
            // The result comes back to the activity under SplashActivity.REQUEST_CODE_EXIT_GUIDE.
            InstallGuideManager.getInstance().showExitGuideIn(getActivity(), SplashActivity.REQUEST_CODE_EXIT_GUIDE);
            shown = true;
        }
        return shown;
    }

    private void ensureCooldownTimer() {
        if (cooldownTimer == null) {
            // One 10-second countdown whose tick interval equals its length; only onFinish
            // matters, and it clears promptShown.
            cooldownTimer = new CountDownTimer(10000, 10000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    promptShown = false;
                }
            };
        }
    }

    public boolean showInstallDialog() {
        // Any dialog still open is dismissed first, which runs its dismiss listener if it was
        // showing.
        dismissDialog();
        final Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        try {
            // The dismiss listener undoes onDialogShown and starts the cooldown. The first click
            // listener opens the store without dismissing. The second opens the store, dismisses
            // and logs which view was tapped. The third acts only on btn_close.
            Dialog dialog = InstallGuideManager.getInstance().buildInstallImeDialog(activity, null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    installView.onDialogDismissed();
                    // Every dismissal, by button or otherwise, starts the cooldown from its full
                    // 10 s.
                    cooldownTimer.start();
                    dialogRef = null;
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeSettings.openStore(targetPackage, activity);
                    Analytics.logEvent(activity, "splash_install_dialog_click_img");
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeSettings.openStore(targetPackage, activity);
                    dismissDialog();
                    if (v.getId() == R.id.guide_install_img) {
                        Analytics.logEvent(activity, "splash_install_dialog_click_img");
                    } else {
                        Analytics.logEvent(activity, "splash_install_dialog_click");
                    }
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btn_close) {
                        dismissDialog();
                        Analytics.logEvent(activity, "splash_install_dialog_close");
                    }
                }
            }, -1);
            // The flag set below then moves future prompts to the exit-guide branch.
            dialogRef = new WeakReference<>(dialog);
            Analytics.logEvent(activity, "splash_install_dialog_show");
            KeyboardInstallNotificationService.setInstallDialogShown(activity, true);
        } catch (Exception e) {
            e.printStackTrace();
            // No dialog will be dismissed, so the prompt is released here.
            installView.onDialogDismissed();
            promptShown = false;
            return false;
        }
        return true;
    }

    /**
     * Returns false when the exit dialog was already tried, there is no activity, building threw,
     * or the builder returned null.
     */
    public boolean showExitDialog() {
        dismissDialog();

        final Activity activity = getActivity();
        if (exitDialogShown || activity == null) {
            return false;
        }
        // Set before building, so even a build that fails or returns null uses up the single
        // exit-dialog attempt.
        exitDialogShown = true;
        try {
            Dialog dialog = InstallGuideManager.getInstance().buildInstallExitDialog(activity, null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    installView.onDialogDismissed();
                    cooldownTimer.start();
                    dialogRef = null;
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    Analytics.logEvent(activity, "splash_install_exit_dialog_click_exit");
                    activity.finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    Analytics.logEvent(activity, "splash_install_exit_dialog_click_cancel");
                }
            });
            if (dialog != null) {
                dialogRef = new WeakReference<>(dialog);
                Analytics.logEvent(activity, "splash_install_exit_dialog_show");
                // This also marks the install dialog as shown, so tryShowInstallPrompt then takes
                // the exit-guide branch.
                KeyboardInstallNotificationService.setInstallDialogShown(activity, true);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void dismissDialog() {
        // When the reference is already cleared, nothing is dismissed and dialogRef keeps its
        // value.
        if (dialogRef != null && dialogRef.get() != null) {
            dialogRef.get().dismiss();
            dialogRef = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter is started and stopped with the fragment's resumed state.
        installHelper.onShow();
    }

    @Override
    public void onPause() {
        super.onPause();
        installHelper.onHide();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed first: its listener restarts the cooldown and the bounce, stopped below.
        dismissDialog();
        if (cooldownTimer != null) {
            cooldownTimer.cancel();
        }
        // The view's animation is paused and the presenter released only after the dialog and
        // timer have been stopped.
        installView.pause();
        installHelper.onDismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
