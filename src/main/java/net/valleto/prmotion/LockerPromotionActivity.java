/*
 * Shows a two-page swipeable promotion screen. onCreate copies image URLs, app URLs and package
 * names from the launching Intent into four lists, builds one grid RecyclerView per page from
 * them, and gives both pages to an inner PagerAdapter with a row of page indicators. The first
 * global layout pass sets the root background and starts a looping finger animation over the
 * promotion button. That button either launches a fixed package or opens its store page.
 * Pull-to-refresh rebuilds the current page's adapter from the same lists, and item taps open a
 * preview screen.
 */
package net.valleto.prmotion;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralerix.plugin.activity.HilockerPreviewActivity;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.BaseActivity;
import com.ixvonix.lib.PromotionAdapter;
import com.ixvonix.lib.PromotionFragment;
import com.ixvonix.lib.LockerWallpapers;
import com.ixvonix.lib.MiuiDetector;
import com.ixvonix.lib.PackageUtils;
import com.ixvonix.lib.PlayStoreUtils;
import com.ixvonix.lib.Analytics;

import java.util.ArrayList;
import java.util.List;

import net.valleto.item.ViewInfo;
import net.valleto.lockerview.widget.RippleTextView;

/**
 * The activity registers itself as the layout listener, the refresh listener and the item click
 * listener for both page adapters, so all of those callbacks arrive here.
 */
@BaseActivity.Page(name = "lock_promotion")
public class LockerPromotionActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, ViewTreeObserver.OnGlobalLayoutListener, PromotionFragment.OnPromotionClickListener {

    //promotion extras
    public static final String IMG_URLS_EXTRA = "HILOCKER_IMG_URLS";
    /**
     * Read together with APP_PKG_NAMES_EXTRA as parallel string array lists; neither is used
     * unless both are non-empty and the same size.
     */
    public static final String APP_URLS_EXTRA = "LOCKER_APP_URLS";
    public static final String APP_PKG_NAMES_EXTRA = "LOCKER_APP_PKG_NAMES";

    /**
     * Optional page to show first; a value outside 0 to page count minus one is ignored and page 0
     * stays selected.
     */
    public static final String INITIAL_PAGE_IDX_EXTRA = "INITIAL_PAGE_IDX";

    /**
     * Number of pages built in onCreate: page 0 shows the app lists and every later page shows the
     * image lists.
     */
    private static final int PAGE_COUNT = 2;

    private ViewPager viewPager;
    /**
     * Null-checked before use because buildIndicators, highlightIndicator and onRefresh may run
     * when these are not set.
     */
    @Nullable private PromotionPagerAdapter pagerAdapter;
    @Nullable private LinearLayout indicatorContainer;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Guards onGlobalLayout so the background and finger animation are set up only on the first
     * layout pass.
     */
    private boolean backgroundSet = false;
    /**
     * Parallel to hiLockerPkgNames: entry i of each list describes the same grid item.
     */
    @NonNull private List<String> hiLockerImageUrls = new ArrayList<>();
    @NonNull private List<String> hiLockerPkgNames = new ArrayList<>();
    /**
     * Parallel to appPkgNames and filled only when both intent lists match in size.
     */
    @NonNull private List<String> appUrls = new ArrayList<>();
    @NonNull private List<String> appPkgNames = new ArrayList<>();
    private View rootView;

    private RippleTextView promotionButton;
    private ImageView fingerView;
    private ValueAnimator fingerAnimator;
    private DisplayMetrics displayMetrics;
    /**
     * Created with the activity, so it posts to the main thread's looper; it is used to defer
     * indicator building.
     */
    private Handler handler = new Handler();

    private int initialPageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only below API 26; newer versions keep the manifest or system
        // orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The fullscreen flag is skipped when MiuiDetector.isMiuiDevice returns true.
        if (!MiuiDetector.isMiuiDevice(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.activity_promotion_lock, null);
        setContentView(rootView);
        // Waits for the first layout, when promotionButton has a real height; onGlobalLayout
        // removes this listener after one run.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        viewPager = (ViewPager) findViewById(R.id.recycler_view_view_pager);
        indicatorContainer = (LinearLayout) findViewById(R.id.view_pager_indicator_container);

        List<String> imgUrlList = getIntent().getStringArrayListExtra(IMG_URLS_EXTRA);
        List<String> appUrlList = getIntent().getStringArrayListExtra(APP_URLS_EXTRA);
        List<String> appPkgList = getIntent().getStringArrayListExtra(APP_PKG_NAMES_EXTRA);
        // A missing extra counts as zero items, so the size check below fails and the app lists
        // stay empty.
        int appUrlCount = appUrlList != null ? appUrlList.size() : 0;
        int appPkgNameCount = appPkgList != null ? appPkgList.size() : 0;
        initialPageIndex = getIntent().getIntExtra(INITIAL_PAGE_IDX_EXTRA, initialPageIndex);

        //populate promotion info
        if (appUrlCount > 0 && appUrlCount == appPkgNameCount) {
            // Copied only when the counts match, e.g. 3 URLs with 3 package names; 3 URLs with 2
            // names leaves both app lists empty.
            appUrls.addAll(appUrlList);
            appPkgNames.addAll(appPkgList);
        }

        if (imgUrlList != null && imgUrlList.size() > 0) {
            hiLockerImageUrls.addAll(imgUrlList);
            // One fixed package name is added per image URL so the two lists stay the same length,
            // e.g. 4 URLs give 4 identical names.
            hiLockerPkgNames.clear();
            for (int i = 0; i < hiLockerImageUrls.size(); i++) {
                hiLockerPkgNames.add("com.hilocker");
            }
        }

        List<RecyclerView> pages = new ArrayList<>();
        for (int i = 0; i < PAGE_COUNT; i++) {
            RecyclerView page = new RecyclerView(this);
            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeColors(getResources().getColor(R.color.hilock_promotion_btn));
            // Six spans per row: positions 0 to 2 take 2 spans each, so the first row holds three
            // items, and every later item takes 3 spans, two per row.
            GridLayoutManager layoutManager = new GridLayoutManager(getBaseContext(), 6);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0 || position == 1 || position == 2) {
                        return 2;
                    } else {
                        return 3;
                    }
                }
            });
            page.setLayoutManager(layoutManager);
            //builds the sub-page recycler view
            if (i == 0) {
                // Page 0 is built from the app lists and page 1 from the image lists; onRefresh
                // repeats this same choice by index.
                page.setAdapter(new PromotionAdapter(LockerWallpapers.generateItems(appUrls, appPkgNames), this));
            } else {
                page.setAdapter(new PromotionAdapter(LockerWallpapers.generateItems(hiLockerImageUrls, hiLockerPkgNames), this));
            }
            pages.add(page);
        }
        // The adapter copies the page list into its own list and keeps the same RecyclerView
        // instances for the whole screen.
        pagerAdapter = new PromotionPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the pressed indicator in step with the page the user swipes to.
                highlightIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //do nothing
            }
        });
        // Runs later through the handler, so the indicators are inflated after onCreate returns.
        buildIndicators();

        // Guards against a bad extra; for example, an index of 5 with 2 pages is ignored.
        if (initialPageIndex >= 0 && initialPageIndex < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(initialPageIndex);
        }

        promotionButton = (RippleTextView) findViewById(R.id.btn_promotion);
        fingerView = (ImageView) findViewById(R.id.finger);
        displayMetrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Only widthPixels is read, in startFingerAnimation, to place the finger horizontally.
        wm.getDefaultDisplay().getMetrics( displayMetrics );

        bindPromotionButton();

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View settingButton = findViewById(R.id.btn_setting);
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LockerPromotionActivity.this, SettingsActivity.class));
            }
        });

    }

    /**
     * Rebuilds the indicator row in a posted runnable: it clears the container, inflates one
     * indicator per adapter page, then highlights initialPageIndex; it does nothing if the
     * container or adapter is null.
     */
    private void buildIndicators() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (indicatorContainer != null) {
                    indicatorContainer.removeAllViews();
                    if (pagerAdapter != null) {
                        LayoutInflater inflater = LayoutInflater.from(LockerPromotionActivity.this);
                        for (int i = 0; i < pagerAdapter.getCount(); i++) {
                            View indicator = inflater.inflate(R.layout.view_view_pager_indicator, null);
                            if (indicator != null) {
                                // Width 0 with weight 1 splits the row equally, e.g. two pages
                                // each take half of the width left after the margin.
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.weight = 1.0f;
                                if (i != 0) {
                                    // Only indicators after the first get a left margin, so gaps
                                    // appear between indicators and not at the start of the row.
                                    layoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.view_pager_indicator_left_margin);
                                }
                                indicator.setLayoutParams(layoutParams);
                                indicatorContainer.addView(indicator);
                            }
                        }

                        //initial highlight
                        highlightIndicator(initialPageIndex);
                    }
                }
            }
        });

    }

    /**
     * Marks the selected indicator through its pressed state and unpresses the rest; count is -1
     * without a container, and any position outside 0 to count minus one leaves every indicator
     * unchanged.
     */
    private void highlightIndicator(int position) {
        int count = indicatorContainer != null ? indicatorContainer.getChildCount() : -1;
        if (position >= 0 && count != -1 && position < count) {
            for (int i = 0; i < count; i++) {
                View indicator = indicatorContainer.getChildAt(i);
                if (indicator != null) {
                    indicator.setPressed(position == i);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pagerAdapter != null) {
            // Re-syncs the indicators with the visible page each time the screen returns to the
            // foreground.
            highlightIndicator(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The finger animation repeats without end; it stops with the screen.
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    @Override
    public void onPromotionClick(ViewInfo viewInfo) {
        // The tapped item's ViewInfo travels to the preview screen as the "EXTRA_INFO" extra.
        Intent previewIntent = new Intent(this, HilockerPreviewActivity.class);
        previewIntent.putExtra("EXTRA_INFO", viewInfo);
        startActivity(previewIntent);

        Analytics.logEvent(getApplicationContext(), "promotion_hilocker_item_click");
    }


    /**
     * Needs the button to be laid out because it reads its height, which is why it runs from
     * onGlobalLayout and not from onCreate.
     */
    public void startFingerAnimation() {

        ViewGroup.MarginLayoutParams marginLP = (ViewGroup.MarginLayoutParams)promotionButton.getLayoutParams();

        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // x is three quarters of the screen width and y is half the button height; e.g. 1080 px
        // width gives 810, and a 120 px button with a 40 px top margin gives a top offset of 100.
        int x = displayMetrics.widthPixels * 3 / 4;
        int y = promotionButton.getHeight() / 2;

        layoutParams.setMargins( x, y + marginLP.topMargin , 0 , 0);
        fingerView.setLayoutParams(layoutParams);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        fingerView.setVisibility(View.VISIBLE);


        // A 10 px move that takes 1000 ms per cycle.
        fingerAnimator = createFingerAnimator(fingerView, 10, 1000);
        fingerAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        fingerAnimator.start();
    }

    /**
     * Moves the target diagonally up and left from 0 to minus displacement on both axes. It jumps
     * back to 0 at each restart and repeats until cancelled, which onDestroy does.
     */
    public ValueAnimator createFingerAnimator(View target, int displacement, int duration) {
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, -displacement);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -displacement);

        ValueAnimator anim = ObjectAnimator.ofPropertyValuesHolder(target, holderX, holderY);

        anim.setDuration(duration);

        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.RESTART);

        return anim;
    }

    @Override
    public void onGlobalLayout() {
        // Because the listener is removed inside this branch, later layout passes neither reset
        // the background nor start a second animator.
        if(!backgroundSet) {
            rootView.setBackgroundResource(R.color.colorPrimary);
            startFingerAnimation();
            backgroundSet = true;

            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }

    /**
     * Wires the button: if the fixed package is installed, it is launched; otherwise a store URL
     * is built for it with the "theme" argument. Each branch logs its own analytics event.
     */
    public void bindPromotionButton() {
        if (promotionButton != null) {
            promotionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PackageUtils.isPackageInstalled(getApplicationContext(), "com.hilocker")) {
                        PlayStoreUtils.launchPackage(getApplicationContext(), "com.hilocker");

                        Analytics.logEvent(getApplicationContext(), "promotion_hilocker_open");

                    } else {
                        PlayStoreUtils.openPlayStore(getApplicationContext(), PlayStoreUtils.buildPlayStoreUrl("com.hilocker", "theme"));
                        Analytics.logEvent(getApplicationContext(), "promotion_hilocker_download");
                    }


                }
            });
        }
    }

    /**
     * Rebuilds the current page only. With no adapter, the spinner stops at once. Otherwise a
     * fresh PromotionAdapter is set in a runnable posted to the refresh layout, and the spinner
     * stops after the swap.
     */
    @Override
    public void onRefresh() {
        int pageIdx = 0;
        RecyclerView page = null;
        if (pagerAdapter != null) {
            pageIdx = viewPager.getCurrentItem();
            page = pagerAdapter.getPage(pageIdx);
        } else {
            refreshLayout.setRefreshing(false);
        }

        if (page != null) {
            final RecyclerView finalPage = page;
            // Copied into finals so the posted runnable can read them.
            final int finalPageIdx = pageIdx;
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (finalPageIdx == 0) {
                        finalPage.setAdapter(new PromotionAdapter(LockerWallpapers.generateItems(appUrls, appPkgNames), LockerPromotionActivity.this));
                    } else {
                        finalPage.setAdapter(new PromotionAdapter(LockerWallpapers.generateItems(hiLockerImageUrls, hiLockerPkgNames), LockerPromotionActivity.this));
                    }
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Serves prebuilt views: instantiateItem adds the stored RecyclerView and returns that view as
     * its key, isViewFromObject compares identity, and destroyItem only detaches it, so the same
     * view is reattached later.
     */
    class PromotionPagerAdapter extends PagerAdapter {

        private List<RecyclerView> pages = new ArrayList<>();

        PromotionPagerAdapter(List<RecyclerView> pageViews) {
            super();
            pages.addAll(pageViews);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Nullable
        RecyclerView getPage(int position) {
            if (position >= 0 && position < getCount()) {
                return pages.get(position);
            } else {
                return null;
            }
        }
    }
}
