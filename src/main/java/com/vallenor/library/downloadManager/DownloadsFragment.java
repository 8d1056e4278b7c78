/*
 * Lists the user's download items in a RecyclerView and offers a multi-select action mode for
 * deleting several of them at once. `onCreateView` builds the adapter and observes the view
 * model's download list. Each emission replaces the adapter's list and starts entry loading for
 * feed areas that are not loaded yet. Long-pressing a row starts the action mode. The fragment's
 * `multiSelect` flag and `selectedUrls` set are read by each view holder when it binds, so
 * entering or leaving the mode rebinds every row. An adapter observer shows the empty message
 * whenever the list has no items.
 */
package com.vallenor.library.downloadManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.area.AbstractBasicFeedArea;
import com.vallenor.library.area.AbstractFeedArea;
import com.vallenor.library.area.DownloadsArea;
import com.vallenor.library.databinding.DownloadItemBinding;
import com.vallenor.library.downloadManager.db.DownloadItem;
import com.vallenor.library.features.common.AbstractFragment;
import com.vallenor.library.model.RecentEntry;
import com.vallenor.library.util.BannerHelper;
import com.vallenor.library.view.NpaLinearLayoutManager;
import com.tonyodev.fetch2.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Represents the downloads list contents of the user and allows for interaction
 * to delete them in bulk manually.
 */
public class DownloadsFragment extends AbstractFragment<DownloadsArea, ChurchActivity> {
    private static final boolean DEBUG = false;
    private static final String TAG = DownloadsFragment.class.getSimpleName();

    protected BannerHelper bannerHelper;
    /**
     * Shown only while the adapter has zero items, and hidden otherwise.
     */
    private View mEmptyMessage;
    private DownloadItemViewModel mDownloadItemViewModel;
    private DownloadItemAdapter mAdapter;

    /**
     * Non-null only while the action mode is active: `onLongClick` assigns it, and
     * `onDestroyActionMode` clears it. `updateActionBar` dereferences it without a check, so
     * `selectUrl` must only run while it is set.
     */
    private ActionMode actionMode;
    /**
     * Read by `DownloadItemViewHolder.bind` to choose between showing checkboxes and using row
     * click listeners.
     */
    private boolean multiSelect = false;
    /**
     * Selection is keyed by item URL and matched against the adapter's current items. Selecting
     * the same URL twice keeps a single entry.
     */
    private final Set<String> selectedUrls = new HashSet<>();
    /**
     * Areas whose entry loading has already been started. Entries are never removed, so each area
     * is requested at most once per fragment instance, however many list updates arrive.
     */
    private final Set<AbstractArea> loadingAreas = new HashSet<>();

    private final ActionMode.Callback actionModeCallbacks =
            new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // The flag is set before the rebind so that every row redraws with its
                    // checkbox visible.
                    multiSelect = true;
                    mAdapter.notifyDataSetChanged();
                    mode.getMenuInflater().inflate(R.menu.menu_downloads, menu);
                    mode.setTitle(getArea().getTitle());
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false reports that the menu was not changed.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Delete branch: when nothing is selected it does nothing, and the action mode
                    // stays open.
                    if (R.id.menu_downloads_deleteAll == item.getItemId()) {
                        // delete the selected items
                        if (selectedUrls.size() > 0) {
                            // selected items to delete in list
                            List<DownloadItem> adapterItemsSelectedToDelete = new ArrayList<>();

                            List<DownloadItem> downloadItems = mAdapter.downloadItems;
                            // retrieve items to delete from list
                            for (String url : selectedUrls) {
                                // For each selected URL, this takes the first adapter item with an
                                // equal URL, and skips URLs no longer in the list. For example,
                                // selecting {a, c} over items [a, b, c] yields [a, c].
                                for (DownloadItem downloadItem : downloadItems) {
                                    if (url.equals(downloadItem.getUrl())) {
                                        adapterItemsSelectedToDelete.add(downloadItem);
                                        break;
                                    }
                                }
                            }

                            // Converts the collected matches into an array sized to their count
                            // for the view model call.
                            DownloadItem[] selectedItems = new DownloadItem[adapterItemsSelectedToDelete.size()];
                            selectedItems = adapterItemsSelectedToDelete.toArray(selectedItems);

                            mDownloadItemViewModel.deleteDownloadItemsFromArea(
                                    getChurch(),
                                    null,
                                    selectedItems);

                            // Finishing the mode calls `onDestroyActionMode`, which clears the
                            // selection and leaves multi-select.
                            mode.finish(); // Action picked, so close the CAB
                        }

                    } else if (R.id.menu_downloads_selectAll == item.getItemId()) {
                        // Toggles select-all by comparing counts. With 3 items and 3 selected,
                        // everything is cleared; with 1 of 3 selected, all 3 URLs are added. The
                        // size test relies on `selectedUrls` holding only URLs that are in the
                        // current list.
                        if (selectedUrls.size() == mAdapter.getItemCount()) {
                            selectedUrls.clear();
                        } else {
                            for (DownloadItem downloadItem : mAdapter.downloadItems) {
                                selectedUrls.add(downloadItem.getUrl());
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        updateActionBar();
                    }
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    // Resets the selection state and rebinds all rows so their checkboxes are
                    // hidden and row clicks return.
                    multiSelect = false;
                    selectedUrls.clear();
                    mAdapter.notifyDataSetChanged();
                    // Cleared so that `onDestroyView` does not try to finish a mode that has
                    // already ended.
                    actionMode = null;
                }
            };

    /**
     * Creates the fragment with its arguments, turns on its options menu, and asks for the title
     * to be set once the area loads.
     */
    public static DownloadsFragment newInstance(Bundle bundle) {
        DownloadsFragment fragment = new DownloadsFragment();
        fragment.setArguments(bundle);
        fragment.setHasOptionsMenu(true);
        fragment.setSetTitleOnAreaLoad(true);
        return fragment;
    }

    /**
     * Adds or removes the URL, then refreshes the subtitle and menu state to match the new count.
     */
    private void selectUrl(String url, boolean select) {
        if (select) {
            selectedUrls.add(url);
        } else {
            selectedUrls.remove(url);
        }

        updateActionBar();
    }

    /**
     * Subtitle shows the selected count as a plural string. Delete is disabled and dimmed to alpha
     * 130 when nothing is selected, and fully opaque otherwise.
     */
    private void updateActionBar() {
        actionMode.setSubtitle(
                getQuantityString(R.plurals.download_selected_items, selectedUrls.size()));

        Menu menu = actionMode.getMenu();

        MenuItem item = menu.findItem(R.id.menu_downloads_deleteAll);
        item.setEnabled(selectedUrls.size() > 0);
        item.getIcon().setAlpha(selectedUrls.size() > 0 ? 255 : 130);

        // The select-all icon has three states: an outline when none are selected, checked when
        // all are selected, and indeterminate otherwise. For example, 2 of 5 selected shows the
        // indeterminate icon.
        int iconRes =
                selectedUrls.size() == 0
                        ? R.drawable.ic_check_box_outline_white_20dp
                        : selectedUrls.size() == mAdapter.getItemCount()
                        ? R.drawable.ic_check_box_white_20dp
                        : R.drawable.ic_check_box_indeterminate_white_20dp;
        item = menu.findItem(R.id.menu_downloads_selectAll);
        item.setIcon(iconRes);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an area, a placeholder layout is returned, and no list, adapter, view model or
        // banner is set up.
        if (getArea() == null) {
            return inflater.inflate(R.layout.fragment_empty, container, false);
        }
        View v = inflater.inflate(R.layout.fragment_downloads, container, false);
        mEmptyMessage = v.findViewById(R.id.empty_message);
        bannerHelper = new BannerHelper(owner);

        RecyclerView recyclerView = v.findViewById(R.id.itemsRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new NpaLinearLayoutManager(owner));

        // initialize adapter to bind view
        mAdapter = new DownloadItemAdapter();
        // Row ids come from URL hashes in `getItemId`, so rows keep their ids across list
        // replacements.
        mAdapter.setHasStableIds(true);
        // `setDownloadItems` triggers `onChanged`, so every list update also updates the empty
        // message.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            void updateEmptyMessage() {
                mEmptyMessage.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onChanged() {
                super.onChanged();
                updateEmptyMessage();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                updateEmptyMessage();

            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                updateEmptyMessage();
            }
        });
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);

        // initialize viewModel instance
        mDownloadItemViewModel = new ViewModelProvider(this).get(DownloadItemViewModel.class);
        // Observing with the view lifecycle owner detaches this observer when the view is
        // destroyed, even though the view model is scoped to the fragment.
        mDownloadItemViewModel.getAllDownloadItems().
                observe(getViewLifecycleOwner(), downloadItems -> {
                    mAdapter.setDownloadItems(downloadItems);
                    // The entries a row opens are loaded for the areas not shown yet.
                    for (DownloadItem downloadItem : downloadItems) {
                        AbstractArea area = getChurch().getAreaById(downloadItem.getAreaId());
                        // The checks run in order, so `add` is reached only for a feed area that
                        // is not loaded. `add` returns false if a load for that area was already
                        // started, which prevents a second load.
                        if (area instanceof AbstractBasicFeedArea && !((AbstractBasicFeedArea) area).isLoaded()
                                && loadingAreas.add(area)) {
                            ((AbstractBasicFeedArea) area).loadEntriesAsync();
                        }
                    }

                    // invalidate the option menu to update download all option in the menu
                    owner.invalidateOptionsMenu();
                });

        // Sets up the banner from the area's banner URL on the inflated view.
        bannerHelper.setBanner(this, v, getArea().getBannerURL(), null, null, true);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Ends any open action mode together with the view, which runs the callback's cleanup of
        // the selection.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        super.onDestroyView();
    }

    /**
     * Reuses one listener object for row clicks, long clicks and checkbox changes. `bind` decides
     * which of these are wired up for the current mode.
     */
    private static class DownloadItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            CompoundButton.OnCheckedChangeListener,
            View.OnLongClickListener {
        private final DownloadsFragment fragment;
        private final DownloadItemBinding binding;
        private DownloadItem item;

        public DownloadItemViewHolder(
                @NonNull DownloadsFragment fragment, @NonNull DownloadItemBinding binding) {
            super(binding.getRoot());
            this.fragment = fragment;
            this.binding = binding;
            // Tints both the indeterminate and determinate progress drawables with the church's
            // theme colour.
            this.binding.progressBar.getIndeterminateDrawable().setTint(fragment.getChurch().getThemeColor());
            this.binding.progressBar.getProgressDrawable().setTint(fragment.getChurch().getThemeColor());
        }

        public void bind(DownloadItem item) {
            DownloadItem.StatusData statusIconAndLabel = item.getStatusIconAndLabel();
            this.item = item;
            binding.title.setText(item.getTitle());
            // Clickability is reset on every bind. In normal mode, `setOnClickListener` below
            // makes the row clickable again; in multi-select mode the row stays unclickable and
            // only the checkbox reacts.
            itemView.setClickable(false);
            // Queued and downloading items show the progress bar instead of the status glyph.
            if (item.getDownloadStatus() == Status.QUEUED.getValue() || item.getDownloadStatus() == Status.DOWNLOADING.getValue()) {
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.statusGlyph.setVisibility(View.GONE);
                // Exact progress is set only while downloading with a known size. For example, a
                // size of 2000 with 500 bytes downloaded fills a quarter of the bar.
                if (item.getDownloadStatus() != Status.QUEUED.getValue() && item.getSize() > 0) {
                    binding.progressBar.setMax((int) item.getSize());
                    binding.progressBar.setProgress((int) item.getDownloadedBytes());
                }
            } else {
                binding.progressBar.setVisibility(View.GONE);
                binding.statusGlyph.setVisibility(View.VISIBLE);
                binding.statusGlyph.setText(statusIconAndLabel.iconString);
            }
            if (fragment.multiSelect) {
                itemView.setLongClickable(false);
                binding.checkbox.setVisibility(View.VISIBLE);
                // The checked state comes from `selectedUrls`, so a recycled row reflects the
                // current selection and not its previous item.
                binding.checkbox.setChecked(fragment.selectedUrls.contains(item.getUrl()));
                binding.checkbox.setOnCheckedChangeListener(this);
                binding.checkbox.setClickable(true);
            } else {
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);

                binding.checkbox.setVisibility(View.GONE);
                // The listener is removed in normal mode so that changes to a hidden checkbox
                // never alter the selection.
                binding.checkbox.setOnCheckedChangeListener(null);
                binding.checkbox.setClickable(false);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
            // Each checkbox toggle adds or removes this row's URL and refreshes the action bar.
            fragment.selectUrl(item.getUrl(), selected);
        }

        @Override
        public void onClick(View v) {
            // Opens the matching entry only for feed areas. If the area is missing, is not a feed
            // area, or has no entry for the item id, the click does nothing.
            AbstractArea area = fragment.getChurch().getAreaById(item.getAreaId());
            if (area != null && (area instanceof AbstractFeedArea)) {
                RecentEntry entry =
                        (RecentEntry) ((AbstractFeedArea) area).getEntryById(item.getItemId());
                if (entry != null) {
                    fragment.owner.handleClick(entry);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // `actionMode` must be assigned before `selectUrl` runs, because `updateActionBar`
            // dereferences it. Starting the mode also sets `multiSelect` and rebinds all rows
            // through `onCreateActionMode`.
            fragment.actionMode = fragment.owner.startSupportActionMode(fragment.actionModeCallbacks);
            binding.checkbox.setChecked(true);
            fragment.selectUrl(item.getUrl(), true);
            return true;
        }
    }

    /**
     * A non-static inner class, so `onCreateViewHolder` can pass the enclosing fragment to each
     * holder.
     */
    private class DownloadItemAdapter extends RecyclerView.Adapter<DownloadItemViewHolder> {
        private List<DownloadItem> downloadItems = new ArrayList<>();

        @Override
        public int getItemCount() {
            return downloadItems.size();
        }

        @Override
        public long getItemId(int position) {
            // Derives the stable id from the URL's hash, widened from int to long.
            return downloadItems.get(position).getUrl().hashCode();
        }

        @Override
        public void onBindViewHolder(@NonNull DownloadItemViewHolder holder, int position) {
            holder.bind(downloadItems.get(position));
        }

        @NonNull
        @Override
        public DownloadItemViewHolder onCreateViewHolder(
                @NonNull ViewGroup parent, int viewType) {
            DownloadItemBinding binding =
                    DownloadItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new DownloadItemViewHolder(DownloadsFragment.this, binding);
        }

        public void setDownloadItems(List<DownloadItem> downloadItems) {
            // Keeps the given list reference and redraws every row, which also fires the
            // observer's `onChanged`.
            this.downloadItems = downloadItems;
            notifyDataSetChanged();
        }
    }
}
