/*
 * Base for note screens. onCreateView inflates the layout and keeps the title and text views, and
 * subclasses call onItemSelected to show a note. The Save menu item asks the subclass for the note
 * to store under the selected note's URL, copies the edited text into it and inserts it into the
 * saved_note table.
 */
package com.vallenor.library.features.notes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.vallenor.library.ChurchActivity;
import com.vallenor.library.R;
import com.vallenor.library.area.AbstractArea;
import com.vallenor.library.features.common.AbstractFragment;
import com.vallenor.library.features.notes.db.SavedNote;
import com.vallenor.library.model.Note;

/**
 * Shows a note for reading and writing; the Save item stores what the user wrote in the local database.
 */
public abstract class AbstractNoteDetailFragment<A extends AbstractArea> extends AbstractFragment<A, ChurchActivity> {
    private Note selected;
    private TextView title;
    private EditText text;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_detail, container, false);
        title = view.findViewById(R.id.note_title);
        text = view.findViewById(R.id.note_text);
        return view;
    }

    /**
     * Needs onCreateView to have run, since it writes into the cached views.
     */
    protected void onItemSelected(Note note) {
        selected = note;
        title.setText(note.getTitle());
        text.setText(note.getData());
    }

    /**
     * The note to save for the given URL, or null when there is none.
     */
    public abstract Note getNoteToStore(String url);

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menu.add(Menu.NONE, R.id.note_save, Menu.NONE, R.string.note_save);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() != R.id.note_save) {
            return super.onOptionsItemSelected(item);
        }
        // With nothing selected, the subclass is asked with a null URL.
        Note note = getNoteToStore(selected != null ? selected.getAlternateURL() : null);
        // Nothing is saved or shown when there is no note or the note has no URL, yet the item
        // still counts as handled.
        if (note != null && note.getAlternateURL() != null) {
            note.setData(text.getText().toString());
            SavedNote saved = new SavedNote(note.getAlternateURL(), note.getData());
            // The insert runs on a background pool because Room rejects database work on the main
            // thread, and the toast shows without waiting for it.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> libApplication.getDatabase().savedNoteDao().insert(saved));
            Toast.makeText(requireContext(), R.string.note_saved, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
