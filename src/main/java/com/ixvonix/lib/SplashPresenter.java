package com.ixvonix.lib;

/**
 * Drives the install page: bindView once, onShow/onHide as the page resumes and pauses, onDismiss
 * when it goes away.
 */
public interface SplashPresenter {
    void bindView();

    void onShow();

    void onHide();

    void onDismiss();
}
