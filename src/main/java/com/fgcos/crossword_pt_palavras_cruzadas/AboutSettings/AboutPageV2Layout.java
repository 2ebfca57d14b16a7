/*
 * On inflation, reads the stored "cNPA" value into AboutState, shows the switch as its inverse,
 * and only then hands changes to CheckChangeListener with code 5.
 */
package com.fgcos.crossword_pt_palavras_cruzadas.AboutSettings;

import about.AboutState;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import prefs.Preferences;

import ui.settings.CheckChangeListener;
import ui.settings.R;

/**
 * The about page: the personalised-ads switch above the settings list. "cNPA" = "Y" stores
 * non-personalised ads, so the switch shows the inverse of AboutState.nonPersonalizedAds.
 */
public final class AboutPageV2Layout extends LinearLayout {
    public AboutPageV2Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A missing key reads as "N", so a fresh install shows personalised ads switched on.
        AboutState.nonPersonalizedAds =
                "Y".equals(Preferences.getInstance(getContext()).getString("cNPA", "N"));
        SwitchCompat ads = findViewById(R.id.personalized_ads);
        // The state is set before the listener is attached, so this first setChecked does not
        // reach the listener and cannot rewrite the stored choice.
        ads.setChecked(!AboutState.nonPersonalizedAds);
        ads.setOnCheckedChangeListener(new CheckChangeListener(5, this));
    }
}
