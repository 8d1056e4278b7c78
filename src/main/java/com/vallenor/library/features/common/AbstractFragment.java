/*
 * Base class for fragments that show one area of the current church inside a LibAbstractActivity.
 * onAttach captures the activity, the application and the current church, then resolves the area
 * from that church. onViewCreated observes an AreaViewModel for replacement areas and observes the
 * shared church LiveData; each accepted church reselects the area and calls refreshChurch.
 * notifiedChurch records the church object last passed to onChurchChanged. The theme helper is
 * rebuilt lazily after each such hand-off. onBackPressed can pass Back through nested
 * AbstractFragment children.
 */
package com.vallenor.library.features.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.LibApplication;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.model.Church;
import com.vallenor.library.navigation.NavigationManager;
import com.vallenor.library.repository.ChurchRepository;
import com.vallenor.library.util.ThemeHelper;
import com.vallenor.library.viewmodel.AreaViewModel;
import com.vallenor.library.viewmodel.AreaViewModelFactory;

import java.util.List;

/**
 * A screen of an area: its area comes from the arguments' area id through an AreaViewModel, and
 * onChurchChanged runs once the views exist and each time the church changes.
 */
public abstract class AbstractFragment<A extends AbstractArea, O extends LibAbstractActivity<? extends LibApplication>>
        extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    public O owner;
    protected LibApplication libApplication;
    protected Context appContext;
    private Church church;
    private A area;
    /**
     * Compared by reference: an event carrying the very object already passed on is skipped, while
     * a fresh object with the same id passes.
     */
    private Church notifiedChurch;
    private ThemeHelper themeHelper;
    private boolean setTitleOnAreaLoad;

    public static boolean isLiveActivity(@Nullable Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(@NonNull Context context) {
        // After erasure this cast checks only the LibAbstractActivity bound, not O itself.
        owner = (O) context;
        libApplication = (LibApplication) owner.getApplication();
        appContext = context.getApplicationContext();
        church = ChurchRepository.getCurrentChurch();
        updateArea();
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        owner = null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String areaId = getAreaId();
        AreaViewModel<A> areaModel = null;
        // A view model is made only when there is an area id and an area was found at attach time.
        // Without one, church changes only update the area and refresh.
        if (areaId != null && area != null) {
            // The provider scopes the model to this fragment and keys it by class, so later
            // get(AreaViewModel.class) calls on this fragment return the same instance.
            areaModel = new ViewModelProvider(this, new AreaViewModelFactory(libApplication, area.getClass()))
                    .get(AreaViewModel.class);
            areaModel.getArea().observe(getViewLifecycleOwner(), newArea -> {
                if (newArea != null) setArea(newArea);
            });
        }
        final AreaViewModel<A> model = areaModel;
        ChurchRepository.getChurchViewModel().getChurch().observe(getViewLifecycleOwner(), newChurch -> {
            // A null church is ignored, as is the church object already notified and a church
            // whose id differs from the one captured earlier. For example, attached with church
            // "c1", a new object for "c1" passes, while one for "c2" returns early.
            if (newChurch == null || newChurch == notifiedChurch
                    || (church != null && !newChurch.getId().equals(church.getId()))) return;
            church = newChurch;
            // The view model is told first so that its area LiveData can post the replacement.
            // updateArea also sets the area directly from the new church object.
            if (model != null) model.selectArea(newChurch, areaId);
            updateArea();
            refreshChurch();
        });
    }

    @Nullable
    private String getAreaId() {
        Bundle arguments = getArguments();
        // Returns null when the fragment has no arguments or the arguments hold no area id.
        return arguments != null ? arguments.getString(NavigationManager.XTRA_AREA_ID) : null;
    }

    /**
     * Looks the area up again by the arguments' area id.
     */
    @SuppressWarnings("unchecked")
    public void updateArea() {
        String areaId = getAreaId();
        if (church != null && areaId != null) {
            // This unchecked cast requires the area stored under that id to be of type A. A null
            // lookup leaves the current area in place.
            A newArea = (A) church.getAreaById(areaId);
            if (newArea != null) setArea(newArea);
        }
    }

    /**
     * Hands the current church to onChurchChanged; the views must exist.
     */
    public void refreshChurch() {
        notifiedChurch = church;
        // Cleared so that the next getThemeHelper call builds a helper for the new church.
        themeHelper = null;
        onChurchChanged(church);
    }

    protected void onChurchChanged(@Nullable Church newChurch) {
    }

    public Church getChurch() {
        return church;
    }

    public A getArea() {
        return area;
    }

    public void setArea(A area) {
        this.area = area;
        // The title is set only while attached and only for a non-null area, but the area is
        // stored either way.
        if (setTitleOnAreaLoad && owner != null && area != null) {
            owner.setTitle(area);
        }
    }

    public void setSetTitleOnAreaLoad(boolean setTitleOnAreaLoad) {
        this.setTitleOnAreaLoad = setTitleOnAreaLoad;
    }

    @Nullable
    public String getTitle() {
        return area != null ? area.getTitle() : null;
    }

    public ThemeHelper getThemeHelper() {
        if (themeHelper == null) {
            themeHelper = new ThemeHelper(church);
        }
        return themeHelper;
    }

    public String getQuantityString(@PluralsRes int id, int quantity, Object... args) {
        // With no format arguments, the quantity itself becomes the only argument. For example,
        // quantity 3 fills a %d with 3.
        return getResources().getQuantityString(id, quantity, args.length == 0 ? new Object[]{quantity} : args);
    }

    /**
     * Returns true when the fragment handled Back; by default its shown child fragments are asked,
     * the latest first.
     */
    public boolean onBackPressed() {
        List<Fragment> children = getChildFragmentManager().getFragments();
        // Goes from the end of the manager's list toward the start and stops at the first visible
        // AbstractFragment that handles Back. That child applies the same rule to its own
        // children.
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment child = children.get(i);
            if (child instanceof AbstractFragment && child.isVisible() && ((AbstractFragment<?, ?>) child).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
