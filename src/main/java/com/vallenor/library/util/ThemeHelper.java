/*
 * Paints Material and framework views in one church's theme colours. The church is fixed at
 * construction, but its colours are read on every call. Each method therefore paints with the
 * values the church holds at that moment.
 */
package com.vallenor.library.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.vallenor.library.model.Church;

/**
 * Paints views in a church's theme colours.
 */
public class ThemeHelper {

    private final Church church;

    public ThemeHelper(Church church) {
        this.church = church;
    }

    public static float dipToPixels(float dip) {
        // Uses the system display metrics, not an activity's. For example, 16dp at density 2 gives
        // 32px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, Resources.getSystem().getDisplayMetrics());
    }

    public void setChurchButtonInverseTheme(MaterialButton... buttons) {
        for (MaterialButton button : buttons) {
            // Fills the button with the theme colour and draws its text and icon in the
            // complementary colour, the reverse of setChurchThemeColor.
            button.setBackgroundTintList(ColorStateList.valueOf(church.getThemeColor()));
            button.setTextColor(church.getThemeComplementaryColor());
            button.setIconTint(ColorStateList.valueOf(church.getThemeComplementaryColor()));
        }
    }

    public void setProgressBarTheme(ProgressBar progressBar) {
        // Only the indeterminate drawable is tinted, so a determinate bar keeps its own colour.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(church.getThemeColor()));
    }

    public void setChurchThemeColor(TextView... views) {
        for (TextView view : views) {
            view.setTextColor(church.getThemeColor());
        }
    }

    public void setTabLayoutChurchTheme(TabLayout tabLayout) {
        tabLayout.setSelectedTabIndicatorColor(church.getThemeColor());
        // Selected tabs take the theme colour. Unselected tabs keep the layout's default text
        // colour, and the church's tab bar icon colour is used only when the layout has none.
        tabLayout.setTabTextColors(tabLayout.getTabTextColors() != null
                ? tabLayout.getTabTextColors().getDefaultColor() : church.getTabBarIconColor(), church.getThemeColor());
    }

    public void setChurchInputLayoutThemeColor(TextInputLayout inputLayout) {
        inputLayout.setBoxStrokeColor(church.getThemeColor());
        // A single-colour list, so the hint has the same colour in every state.
        inputLayout.setHintTextColor(ColorStateList.valueOf(church.getThemeColor()));
    }
}
