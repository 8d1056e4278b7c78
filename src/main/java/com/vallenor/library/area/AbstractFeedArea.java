/*
 * Base of areas whose content is a list of entries that can be looked up by id, for example to
 * open one entry's detail screen.
 */
package com.vallenor.library.area;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.vallenor.library.model.Church;
import com.vallenor.library.model.Entry;

import org.json.JSONObject;

public abstract class AbstractFeedArea extends AbstractArea {

    /**
     * Implemented by feed areas that give each entry its own detail screen.
     */
    public interface ItemDetailFragmentProvider {
        AbstractArea.FragmentProviderArea getItemDetailFragmentProvider(@Nullable Bundle extras);
    }

    public AbstractFeedArea(Church church, JSONObject json) {
        super(church, json);
    }

    public abstract Entry getEntryById(String id);
}
