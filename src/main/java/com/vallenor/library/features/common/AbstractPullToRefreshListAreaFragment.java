/*
 * Base class for area fragments that list feed entries in a RecyclerView inside a
 * SwipeRefreshLayout. onCreateView builds the list with the subclass's adapter and layout manager,
 * and a pull asks the area to load its entries again. onViewCreated observes the network status of
 * the area's view model. While the status is RUNNING the spinner shows; any other status copies
 * the area's current entries into the adapter and reports the outcome through onItemsLoadComplete.
 */
package com.vallenor.library.features.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.model.Entry;
import com.vallenor.library.util.NetworkState;
import com.vallenor.library.view.NpaLinearLayoutManager;
import com.vallenor.library.viewmodel.AreaViewModel;

import java.util.List;

/**
 * The entries of a feed area in a list that reloads on a pull. The list follows the area's
 * network status: a spinner while loading, the entries once it ends.
 */
public abstract class AbstractPullToRefreshListAreaFragment<E extends Entry, A extends AbstractBasicFeedArea,
        F extends AbstractPullToRefreshListAreaFragment<E, A, F, H>, H extends AreaItemHolder<E, ?, ?, F>>
        extends AbstractFragment<A, ChurchActivity> {

    protected RecyclerView mRecyclerView;
    protected AreaItemAdapter<E, H> mAdapter;
    private SwipeRefreshLayout swipeRefresh;

    protected abstract AreaItemAdapter<E, H> createAdapter(Bundle savedInstanceState);

    /**
     * Subclasses may override this to return another manager, such as a grid.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new NpaLinearLayoutManager(owner);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pull_to_refresh_list, container, false);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        // getArea() is read when the pull happens, so the load goes to whatever area is current at
        // that moment.
        swipeRefresh.setOnRefreshListener(() -> getArea().loadEntriesAsync());
        mRecyclerView = view.findViewById(R.id.itemsRecyclerView);
        mRecyclerView.setLayoutManager(createLayoutManager());
        // The adapter is created here, before onViewCreated, so the status observer below can use
        // mAdapter.
        mAdapter = createAdapter(savedInstanceState);
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an area no status is observed, and the list stays empty.
        if (getArea() == null) {
            return;
        }
        // No factory is passed here: the call returns the model that the base class already stored
        // under this class for this fragment.
        AreaViewModel<A> model = new ViewModelProvider(this).get(AreaViewModel.class);
        model.networkStatus.observe(getViewLifecycleOwner(), status -> {
            swipeRefresh.setRefreshing(status == NetworkState.Status.RUNNING);
            // Success and failure both list the area's current entries; only the flag passed on
            // differs.
            if (status != NetworkState.Status.RUNNING) {
                mAdapter.setEntries((List<E>) getArea().getEntries());
                // The count is 0 because the whole list was just replaced.
                onItemsLoadComplete(status == NetworkState.Status.SUCCESS, 0);
            }
        });
    }

    /**
     * Called when a load ends; count is the number of entries listed before it, 0 for a reload.
     */
    public void onItemsLoadComplete(boolean successful, int count) {
    }
}
