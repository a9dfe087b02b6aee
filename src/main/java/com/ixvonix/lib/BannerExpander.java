package com.ixvonix.lib;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import kk.octopusx.mraid.OXBannerView;

/**
 * Moves the banner's view into a container on the activity's decor view,
 * or updates its layout there if the container already exists.
 */
public final class BannerExpander implements Runnable {

    /**
     * Its ad view is the one moved into, and resized within, the container.
     */
    final OXBannerView bannerView;

    /**
     * Layout for the banner's ad view inside the container.
     */
    final RelativeLayout.LayoutParams expandedParams;

    /**
     * Layout for the close button inside the container.
     */
    final RelativeLayout.LayoutParams closeButtonParams;
    final Activity activity;

    public BannerExpander(OXBannerView bannerView, RelativeLayout.LayoutParams expandedParams, RelativeLayout.LayoutParams closeButtonParams, Activity activity) {
        this.bannerView=bannerView;
        this.expandedParams=expandedParams;
        this.closeButtonParams=closeButtonParams;
        this.activity=activity;
    }

    @Override
    public void run() {
        // A null container means not yet expanded, so the container is built once here; later runs
        // only resize.
        if (OXBannerView.getContainer(bannerView) == null) {

            // A view can have only one parent, so it leaves the banner before joining the
            // container.
            bannerView.removeView(OXBannerView.getAdView(bannerView));

            // create the close button
            OXBannerView.setCloseButton(bannerView,new CloseButton(bannerView.getContext()));
            OXBannerView.getCloseButton(bannerView).setOnClickListener(new BannerCloseListener(this));

            OXBannerView.setContainer(bannerView,new RelativeLayout(bannerView.getContext()));

            // Add the banner's view to the container
            OXBannerView.getContainer(bannerView).addView(OXBannerView.getAdView(bannerView), expandedParams);

            // Add the close button to the container
            OXBannerView.getContainer(bannerView).addView(OXBannerView.getCloseButton(bannerView), closeButtonParams);

            // get Activity decor view
            final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

            // The container fills the decor view. It is inserted at index 0, then brought to front
            // so it draws above the activity content.
            final ViewGroup.LayoutParams popupLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // add the holder
            decorView.addView(OXBannerView.getContainer(bannerView), 0, popupLayoutParams);

           // when added bring it forward
            decorView.bringChildToFront(OXBannerView.getContainer(bannerView));

            // Placement becomes RESIZED before the state change is logged.
            OXBannerView.getMraidModel(bannerView).setState(PlacementType.RESIZED);

            // change view state status
            OXBannerView.getAdView(bannerView).sendEvent(EventType.stateChange.name());

        } else {
            //just change dimensions
            OXBannerView.getContainer(bannerView).updateViewLayout(OXBannerView.getAdView(bannerView), expandedParams);
            OXBannerView.getContainer(bannerView).updateViewLayout(OXBannerView.getCloseButton(bannerView), closeButtonParams);

            // Only a size change is logged here; placement stays as set on the first run.
            OXBannerView.getAdView(bannerView).sendEvent(EventType.sizeChange.name());
        }
    }
}
