/*
 * Shows the sermon notes of a live stream area as an editable note. Once a church is set, a live
 * stream view model for the area id in the arguments is observed. Each non-null stream it emits
 * becomes a new Note keyed by the stream's sermon notes URL. That note's saved text is read from
 * the local database on a background task and then passed to onItemSelected. The built note is the
 * one handed out for storing, and a load still in flight is cancelled when a newer stream arrives
 * or the fragment stops.
 */
package com.vallenor.library.features.livestream;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.vallenor.library.area.LiveStreamVideoArea;
import com.vallenor.library.features.notes.AbstractNoteDetailFragment;
import com.vallenor.library.features.notes.db.SavedNote;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.LiveStream;
import com.vallenor.library.model.Note;
import com.vallenor.library.viewmodel.UserGroupViewModelFactory;

public class LiveStreamNoteDetailFragment extends AbstractNoteDetailFragment<LiveStreamVideoArea> {
    private static final String TAG = LiveStreamNoteDetailFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    private Note                    note        = null;
    private AsyncTask               loader      = null;
    private LiveStreamViewModel     liveStreamViewModel;
    private LiveStream              liveStream;


    public static  LiveStreamNoteDetailFragment newInstance(Bundle extras) {
        LiveStreamNoteDetailFragment fragment = new LiveStreamNoteDetailFragment();
        fragment.setArguments(extras);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }


    @Override
    protected void onChurchChanged(Church church) {
        super.onChurchChanged(church);

        if (church != null) {
            // The area id is both the factory input and the provider key, so each area gets its
            // own view model under owner, and a later church change for the same area gets back
            // any instance already stored under that key.
            liveStreamViewModel = new ViewModelProvider(
                                                owner,
                                                new UserGroupViewModelFactory(libApplication, church, requireArguments().getString("com.vallenor.XTRA_AREA_ID")))
                                                            .get(requireArguments().getString("com.vallenor.XTRA_AREA_ID"), LiveStreamViewModel.class);
            liveStreamViewModel.getLiveStream().observe(this, onLiveStreamChange);
        }
    }

    private final Observer<LiveStream> onLiveStreamChange = new Observer<LiveStream>() {
        @Override
        public void onChanged(LiveStream liveStream) {
            // Stored even when null, so the field always mirrors the latest emission.
            LiveStreamNoteDetailFragment.this.liveStream = liveStream;

            if (liveStream != null) {
                owner.setTitle(liveStream.getTitle());

                // create new fake note
                note = new Note(getChurch());
                // Id and alternate URL both take the sermon notes URL; the alternate URL is the
                // key used for the saved note lookup below.
                note.setId(liveStream.getSermonNotesUrl());
                note.setTitle(getArea().getTitle());
                note.setAlternateURL(liveStream.getSermonNotesUrl());

                // Load note data; a load still running for an earlier stream is cancelled
                if (loader != null) {
                    loader.cancel(true);
                }
                loader = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        SavedNote savedNote = libApplication.getDatabase().savedNoteDao().loadById(note.getAlternateURL());
                        if (savedNote != null) {
                            note.setData(savedNote.getNote());
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // Clears the field only when it still points at this task, so the
                        // reference to a newer task is not wiped.
                        if (loader == this) {
                            loader = null;
                        }
                        // Runs on the main thread after the lookup; when nothing was saved, the
                        // note is passed on without data.
                        onItemSelected(note);
                    }
                }.execute();
            }
        }
    };


    /**
     * Called when a note need to be saved
     */
    @Override
    public Note getNoteToStore(String url) {
        // Ignores url and returns the note built for the latest stream, which is null until the
        // first non-null stream arrives.
        return note;
    }


    @Override
    public void onStop() {
        super.onStop();

        // Cancelling with interruption keeps a pending load from delivering the note after the
        // fragment has stopped.
        if (loader != null) {
            try {
                loader.cancel(true);
                loader = null;
            } catch (Exception ignored) {}
        }
    }

}
