/*
 * Shows a list of recommendation items as image tiles in a RecyclerView. Each image is loaded with
 * Glide behind a loading indicator, and each bind is reported as an analytics event unless
 * tracking is turned off. The caller supplies the list with setItems and a click listener with
 * setListener; a click maps the row's adapter position back to its item. removeFirstItem changes
 * that same list and notifies the view so the first row animates out.
 */
package com.ixvonix.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.emoji.samsungemoji.R;
import com.bralerix.plugin.manager.App;
import com.bralerix.plugin.request.glide.ImeGlideModule;
import com.bralerix.plugin.request.model.Item;

import java.util.List;

public class ThemeRecommendAdapter2 extends RecyclerView.Adapter {

    /**
     * Stored by reference from setItems, so removeFirstItem changes the caller's list as well.
     */
    protected List<Item> items;
    /**
     * May stay null, and clicks are then ignored.
     */
    private ItemClickListener<Item> listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_theme_recommend, parent, false);
        return new RecommendViewHolder(v, parent.getContext());
    }

    /**
     * Runs each time a row is bound, including rebinds after scrolling, so one item can log the
     * show event more than once. The position is sent as a string, so 3 becomes "3".
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecommendViewHolder) holder).bindImage(items.get(position).image);
        if (!FeatureFlags.trackingDisabled) {
            TrackManager.Extras extras = new TrackManager.Extras();
            extras.putString("name", items.get(position).pkgName);
            extras.putString("position", position + "");
            extras.putString("groupid", ResourceDataManager.getInstance().groupId);
            Analytics.logEvent(App.getAppContext(), "theme_recommend_show",
                    extras);

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setItems is called.
        return items != null ? items.size() : 0;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * Only swaps the reference; nothing here notifies the RecyclerView of the change.
     */
    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setListener(ItemClickListener<Item> listener) {
        this.listener = listener;
    }

    /**
     * Returns null without notifying when the list is null or empty. notifyItemRangeRemoved(0, 1)
     * tells the RecyclerView that one row left index 0, so the other rows shift up.
     */
    public Item removeFirstItem() {
        Item removedItem = null;
        if (items != null && items.size() > 0) {
            removedItem = items.remove(0);
            notifyItemRangeRemoved(0, 1);

        }
        return removedItem;
    }

    /**
     * An inner, non-static class, so its click handler can read the adapter's listener and items.
     */
    public class RecommendViewHolder extends RecyclerView.ViewHolder {

        private ImageView previewView;
        private ImageView loadingView;
        private Context context;

        public RecommendViewHolder(View itemView, Context context) {
            super(itemView);
            loadingView = (ImageView) itemView.findViewById(R.id.iv_loading);
            previewView = (ImageView) itemView.findViewById(R.id.theme_item_preview);
            // clickListener is already set at this point, because field initializers run after
            // super() and before the rest of the constructor body.
            itemView.setOnClickListener(clickListener);
            this.context = context;
        }

        /**
         * Devices below Lollipop take the Bitmap path with rounded corners; Lollipop and later use
         * the drawable path with the base listener.
         */
        public void bindImage(String imagePath) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                loadBitmap(imagePath, previewView, loadingView);
            } else {
                loadImage(imagePath, previewView, loadingView);
            }
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void loadImage(String imagePath, ImageView imageView, final View loadingView) {
            // The indicator stays visible until one of the callbacks below hides it, on success or
            // on failure.
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            Glide.with(context)
                    .load(imagePath)
                    .listener(new ImeGlideModule.BaseRequestListener() {
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<GlideDrawable> target,
                                                   boolean isFirstResource) {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                            // The base listener's return value decides whether Glide still applies
                            // its own handling.
                            return super.onException(e, model, target, isFirstResource);
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model,
                                                       Target<GlideDrawable> target,
                                                       boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                            return super.onResourceReady(resource, model, target, isFromMemoryCache,
                                    isFirstResource);
                        }
                    })
                    .into(imageView);
        }

        public void loadBitmap(String imagePath, ImageView imageView, final View loadingView) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            Glide.with(context)
                    .load(imagePath)
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model,
                                                   Target<Bitmap> target,
                                                   boolean isFirstResource) {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                            // Returning false leaves Glide to apply its normal error handling for
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model,
                                                       Target<Bitmap> target,
                                                       boolean isFromMemoryCache,
                                                       boolean isFirstResource) {
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                            // Returning false lets Glide hand the bitmap on to the target.
                            return false;
                        }
                    })
                    .into(new RoundedCornersTransform(imageView, context, 20.0F));
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row being removed, or waiting for a layout, has no adapter position.
                int position = getAdapterPosition();
                // getItems() is read at click time, so a list shortened by removeFirstItem is the
                // one indexed here.
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(v, position, getItems().get(position));
                }
            }
        };

    }
}
