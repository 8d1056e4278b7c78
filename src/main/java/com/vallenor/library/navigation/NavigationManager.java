/*
 * Swaps area fragments in the activity's content frame and keeps the activity's current area in
 * step with the fragment back stack. showContentMainFragment names each fragment and back stack
 * entry after its area id. The back stack listener, registered in the constructor, later reads
 * those names back to find the area to show. currentFirstLevel and firstLevels record which
 * first-level area each area was opened under.
 */
package com.vallenor.library.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.model.Church;

import java.util.HashMap;
import java.util.Map;

public class NavigationManager {

    public static final String XTRA_AREA_ID = "com.vallenor.XTRA_AREA_ID";

    /**
     * Each value carries only an enter animation, and 0 means none.
     */
    public enum FRAGMENT_ANIMATION {
        NONE(0),
        RIGHT(R.anim.slide_in_right),
        TOP(R.anim.slide_in_top),
        BOTTOM(R.anim.slide_in_bottom);

        private final int enter;

        FRAGMENT_ANIMATION(int enter) {
            this.enter = enter;
        }

        public void setCustomAnimations(FragmentTransaction transaction) {
            if (enter != 0) {
                // Only entering animates: exit, pop-enter and pop-exit get 0, so they run without
                // animation.
                transaction.setCustomAnimations(enter, 0, 0, 0);
            }
        }
    }

    private final LibAbstractActivity<?> activity;
    /**
     * Maps an area id to the first-level id that was current when it was shown, so a first-level
     * area maps to itself. Showing an area again overwrites its entry.
     */
    private final Map<String, String> firstLevels = new HashMap<>();
    private String currentFirstLevel;

    public NavigationManager(LibAbstractActivity<?> activity) {
        this.activity = activity;
        // Each change to the back stack, whether a push or a pop, re-runs followBackStack.
        activity.getSupportFragmentManager().addOnBackStackChangedListener(this::followBackStack);
    }

    /**
     * The area on top of the back stack, or the first level under it, is the current area again:
     * its title and the up or drawer indicator follow it.
     */
    private void followBackStack() {
        FragmentManager manager = activity.getSupportFragmentManager();
        Church church = activity.getChurch();
        AbstractArea area = null;
        // Walks from the top entry down and stops at the first name that resolves to an area. For
        // example, with entries A then B on top, B is tried first. Without a church the loop is
        // skipped.
        for (int i = manager.getBackStackEntryCount() - 1; i >= 0 && area == null && church != null; i--) {
            area = church.getAreaById(manager.getBackStackEntryAt(i).getName());
        }
        // With an empty stack, or when no entry name resolved, the current first-level area is
        // used.
        if (area == null && church != null) {
            area = church.getAreaById(currentFirstLevel);
        }
        // With no church or no area found, only the home-up indicator is reset.
        if (area == null) {
            activity.setupDisplayHomeUp();
            return;
        }
        // Compared before setArea, so the title is set only when the area really changes.
        boolean changed = area != activity.getCurrentArea();
        activity.setArea(area);
        if (changed) {
            activity.setTitle(area);
        }
    }

    /**
     * A first-level fragment clears the back stack; any other is stacked on the current first
     * level, and Back returns to it.
     */
    public void showContentMainFragment(@NonNull AbstractArea.FragmentProviderArea provider,
                                        @Nullable Bundle extras, boolean firstLevel,
                                        String areaId, @NonNull FRAGMENT_ANIMATION animation) {
        // A copy, so the caller's bundle never receives the area id.
        Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        args.putString(XTRA_AREA_ID, areaId);
        FragmentManager manager = activity.getSupportFragmentManager();
        if (firstLevel) {
            // Set before the pop, whose back stack change makes this area the current one.
            currentFirstLevel = areaId;
            // Pops every entry down to an empty stack before the new fragment goes in.
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // A stacked area is recorded under whichever first level is current at this moment.
        firstLevels.put(areaId, currentFirstLevel);
        FragmentTransaction transaction = manager.beginTransaction();
        animation.setCustomAnimations(transaction);
        // The area id also serves as the fragment tag.
        transaction.replace(R.id.content_frame, provider.createFragment(args), areaId);
        if (!firstLevel) {
            // The entry name is the area id that followBackStack resolves later. First-level
            // fragments are never added, so they sit beneath every entry.
            transaction.addToBackStack(areaId);
        }
        // commit is asynchronous, so the back stack listener runs after this method returns.
        transaction.commit();
    }

    @Nullable
    public String getFirstLevelForThis(String areaId) {
        // Null for an area never shown through showContentMainFragment.
        return firstLevels.get(areaId);
    }

    @Nullable
    public String getCurrentFirstLevel() {
        return currentFirstLevel;
    }
}
