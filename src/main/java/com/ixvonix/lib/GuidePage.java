/*
 * Builds the main screen's guide view from the theme's current state. The state picks one entry
 * from the guide text array and one from the action array, and tapping the action runs the
 * matching step. A subclass turns the banner on by overriding hasBanner and supplies a GuideSource
 * for its own texts. createView asks GuideManager to load the banner into the layout's AdView and
 * passes this page's listener along.
 */
package com.ixvonix.lib;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.ikeyboard.emoji.samsungemoji.R;
import com.ixvonix.lib.AdConstants.GuideKind;

/**
 * The main screen's guide to the next step for the theme's state: a text and a button that takes
 * that step (install, enable, switch to or open the keyboard). Pages with a source take its texts;
 * pages with a banner show the Banner_main ad under it.
 */
public class GuidePage {
    protected final ThemeState themeState;
    private final GuideSource source;
    private final GuideListener listener;

    /**
     * Builds a page with no source and no listener. It shows the full text array, and because the
     * base hasBanner is false, it never passes the null listener to GuideManager.
     */
    public GuidePage(ThemeState themeState) {
        this(themeState, null, null);
    }

    protected GuidePage(ThemeState themeState, GuideSource source, GuideListener listener) {
        this.themeState = themeState;
        this.source = source;
        this.listener = listener;
    }

    protected boolean hasBanner() {
        return false;
    }

    public View createView(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.guide_page, null);
        // Assumes getState() counts from 1, so the first state picks element 0 of each array. Both
        // arrays need an entry for every state, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        int index = themeState.getState() - 1;
        // With no source, the page falls back to the full guide texts.
        int texts = source == null ? R.array.guide_texts_full : source.getTexts();
        ((TextView) view.findViewById(R.id.guide_text)).setText(context.getResources().getStringArray(texts)[index]);
        TextView action = (TextView) view.findViewById(R.id.guide_action);
        action.setText(context.getResources().getStringArray(R.array.guide_actions)[index]);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takeStep(context);
            }
        });
        if (hasBanner()) {
            GuideManager.getInstance().loadBannerAd(GuideKind.Banner_main.ordinal(), (AdView) view.findViewById(R.id.guide_banner), listener);
        }
        return view;
    }

    private void takeStep(Context context) {
        switch (themeState.getState()) {
            case ThemeState.KEYBOARD_MISSING:
                ThemeSettings.openStore(ThemeStateManager.TARGET_KEYBOARD, context);
                break;
            case ThemeState.KEYBOARD_DISABLED:
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen start even when the context is
                // not an Activity.
                context.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case ThemeState.KEYBOARD_NOT_CURRENT:
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
                break;
            default:
                // Any state that has no case of its own, including the keyboard already being
                // current, opens the keyboard app itself.
                PlayStoreUtils.launchPackage(context, ThemeStateManager.TARGET_KEYBOARD);
                break;
        }
    }
}
