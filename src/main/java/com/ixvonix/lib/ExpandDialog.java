package com.ixvonix.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Dialog with a black root layout that hosts a view and a close button.
 */
public final class ExpandDialog extends Dialog implements ViewHost {

    /**
     * General View holder
     */
    ViewGroup rootLayout = null;

    /**
     * close button
     */
    CloseButton closeButton = null;

    /**
     * Created on first post and bound to the main looper.
     */
    private Handler mainHandler;

    /**
     * checks resets parent( if needed ) and adds the view
     */
    public final void attachView(View fillInView) {
        // Posted, so the view is attached later even when this is called on the main thread.
        postOnMain(new ViewAttachRunnable(this,fillInView));
    }

    private ContentCallback mraidModel;

    /**
     * Sets the MRAID model
     */
    public final void setMraidModel(ContentCallback mraidModel) {
        this.mraidModel = mraidModel;
    }

    public ExpandDialog(Context context) {
        super(context);
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // This black layout fills the dialog and parents both the attached view and the close
        // button.
        rootLayout = new RelativeLayout(getContext());
        rootLayout.setBackgroundColor(Color.BLACK);
        setContentView(rootLayout, layoutParams);
    }

    /**
     * Back dismisses only when there is no close button yet or the button has a background;
     * otherwise it is ignored.
     */
    @Override
    public final void onBackPressed() {
        // back is only handled while there is no close button or it has a background
        if (closeButton == null || closeButton.getBackground() != null) {
            super.onBackPressed();
        }
    }

    /**
     * Takes the given view back out of the dialog
     */
    public final void replaceContent(View fillInView) {
        // Runs at once, so the caller can hand the view to its next parent straight away.
        new ViewReplacer(this, fillInView).run();
    }

    /**
     * Posts the runnable on the main thread
     */
    void postOnMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        //post the runnable
        mainHandler.post(runnable);
    }
}
