/*
 * Feeds Photo entries into the stylable grid. A tap starts PhotosViewerActivity with the church
 * id, the area id and the tapped position, which identify this album and the photo to start at.
 */
package com.vallenor.library.area;

import android.content.Intent;

import com.vallenor.library.LibAbstractActivity;
import com.vallenor.library.PhotosViewerActivity;
import com.vallenor.library.features.common.StylableFeedFragment;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.Entry;
import com.vallenor.library.model.Photo;
import com.vallenor.library.navigation.NavigationManager;

import org.json.JSONObject;

/**
 * A grid of photos; a tap opens the viewer at that photo.
 */
public class PhotoAlbumArea extends AbstractStylableFeedArea<Photo, StylableFeedFragment> {
    /**
     * Extra key for the photo's position in the album's entry list.
     */
    public static final String XTRA_ENTRY_INDEX = "com.vallenor.XTRA_ENTRY_INDEX";

    public PhotoAlbumArea(Church church, JSONObject json) {
        super(church, json);
    }

    @Override
    protected Entry createEntry(JSONObject json) {
        return new Photo(church, json);
    }

    @Override
    public void onEntryClick(StylableFeedFragment fragment, Photo entry, int position) {
        // Started from the fragment, so the new activity launches from the fragment's host.
        fragment.startActivity(new Intent(fragment.requireContext(), PhotosViewerActivity.class)
                .putExtra(LibAbstractActivity.XTRA_CHURCH_ID, church.getId())
                .putExtra(NavigationManager.XTRA_AREA_ID, getId())
                .putExtra(XTRA_ENTRY_INDEX, position));
    }
}
