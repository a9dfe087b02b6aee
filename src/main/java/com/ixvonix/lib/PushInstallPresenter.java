/*
 * Drives a splash install view for a push message. bindView shows the message's image and a fixed
 * description, and wires the install button to open the message's ad. It also logs a push show
 * event. A click logs a push click carrying the message id and title. onShow and onHide resume and
 * pause the view, and dismissal does nothing.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.monti.lib.cw.R;
import com.bralerix.plugin.view.SplashInstallView;
import com.smartcross.app.SmartCross;
import com.smartcross.app.model.PushMsgContentSmartCrossList;

public class PushInstallPresenter implements SplashPresenter {
    private PushMsgContentSmartCrossList pushMsg;
    private Context context;
    private SplashInstallView installView;

    public PushInstallPresenter(@NonNull Context context, @NonNull SplashInstallView installView, @NonNull PushMsgContentSmartCrossList pushMsg) {
        this.context = context;
        this.installView = installView;
        this.pushMsg = pushMsg;
    }

    @Override
    public void bindView() {
        installView.setRoundImageUrl(pushMsg.getImpression_url());
        installView.setInstallDescription(context.getText(R.string.splash_install_theme_description_push));
        installView.setOnInstallListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad opens with a fixed source tag before the click is reported, so a failing
                // report cannot block the open.
                SmartCross.openAd(context, pushMsg, "keyboard_not_install_push");
                reportPushClicked();
            }
        });

        // The show event is logged on every bindView call, not when the view becomes visible, so
        // binding twice reports twice.
        reportPushShown();
    }

    @Override
    public void onHide() {
        installView.pause();
    }

    @Override
    public void onShow() {
        installView.resume();
    }

    @Override
    public void onDismiss() {

    }

    private void reportPushShown() {
        TrackManager.Extras extras = new TrackManager.Extras();
        extras.putString("scenario", "keyboard_install");
        extras.putString("push_id", String.valueOf(pushMsg.getSmart_cross_id()));
        Analytics.logEvent(context, "push", "show", "tech", extras);
    }

    private void reportPushClicked() {
        TrackManager.Extras extras = new TrackManager.Extras();
        extras.putString("push_id", String.valueOf(pushMsg.getSmart_cross_id()));
        // String.valueOf turns a null title into the text null instead of throwing.
        extras.putString("app", String.valueOf(pushMsg.getTitle()));
        extras.putString("scenario", "keyboard_install");
        Analytics.logEvent(context, "push", "click", "tech", extras);
    }
}
