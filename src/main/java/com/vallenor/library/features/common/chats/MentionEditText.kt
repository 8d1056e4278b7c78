/*
 * Tracks one mention at a time with a TextWatcher. onTextChanged records where the edit ended, and
 * afterTextChanged compares that position with mentionStart to begin, update, complete or cancel
 * the search through callbacks the host sets. While the mention text is being replaced, the
 * replacing flag makes the watcher ignore that edit. The payload getter reports the text together
 * with the ids of mentions still present in it.
 */
package com.vallenor.library.features.common.chats

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/**
 * A text field that notices "@" mentions: typing "@" starts a search, the text after it is the query, a space
 * completes it, and deleting the "@" cancels it. Chosen members are inserted as "@Name " and their ids kept.
 */
class MentionEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputEditText(context, attrs) {

    class Payload(val message: String?, val currentMentionIds: List<String>?)

    private var mentionParsingEnabled = true
    private var startSearching: () -> Unit = {}
    private var cancelSearch: () -> Unit = {}
    private var updateSearchQuery: (String?) -> Unit = {}
    private var completeSearch: (String?) -> Unit = {}
    /**
     * Index of the active '@', or -1 when no mention is in progress.
     */
    private var mentionStart = -1
    private var mentionEnd = -1
    private var replacing = false
    /**
     * Maps each inserted display name to its user id; a second member with the same name
     * overwrites the first.
     */
    private val mentionIds = mutableMapOf<String, String>()

    val payload: Payload
        get() {
            val message = text?.toString()
            // Mentions whose "@Name" text was deleted are dropped, and an empty result becomes
            // null. Example: with Ana→1 and Ben→2 stored, the text "hi @Ana" gives ids [1].
            val ids = mentionIds.filterKeys { message?.contains("@$it") == true }.values.toList()
            return Payload(message, ids.ifEmpty { null })
        }

    init {
        addTextChangedListener(object : TextWatcher {
            private var end = 0

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // end is the index just past the inserted text; typing '@' at index 4 gives 5.
                end = start + count
            }

            override fun afterTextChanged(s: Editable) {
                if (!mentionParsingEnabled || replacing) return
                if (mentionStart < 0) {
                    // A mention starts only at the start of the text or after whitespace, so
                    // "mail@x" does not trigger one. Example: in "hi @", end is 4, s[3] is '@' and
                    // s[2] is a space, so mentionStart becomes 3.
                    if (end > 0 && s[end - 1] == '@' && (end == 1 || s[end - 2].isWhitespace())) {
                        mentionStart = end - 1
                        startSearching()
                    }
                } else if (end <= mentionStart || mentionStart >= s.length || s[mentionStart] != '@') {
                    mentionStart = -1
                    cancelSearch()
                } else {
                    mentionEnd = end
                    val query = s.substring(mentionStart + 1, end)
                    // A trailing space completes the search with the trimmed query, so "@Ana "
                    // completes with "Ana".
                    if (query.endsWith(" ")) completeSearch(query.trim()) else updateSearchQuery(query)
                }
            }
        })
    }

    fun setMentionParsingEnabled(enabled: Boolean) {
        mentionParsingEnabled = enabled
    }

    fun setInputFieldShouldStartSearching(callback: () -> Unit) {
        startSearching = callback
    }

    fun setInputFieldShouldCancelSearch(callback: () -> Unit) {
        cancelSearch = callback
    }

    fun setUpdateSearchQuery(callback: (String?) -> Unit) {
        updateSearchQuery = callback
    }

    fun setInputFieldShouldCompleteSearch(callback: (String?) -> Unit) {
        completeSearch = callback
    }

    fun setNameForCurrentMention(name: String, peopleUserId: String?) {
        val editable = text ?: return
        if (mentionStart < 0) return
        val start = mentionStart
        mentionStart = -1
        replacing = true
        // Replaces the text from the '@' to the last recorded edit end, and always at least the
        // '@' itself. Example: "@An" at 3..6 becomes "@Ana " when Ana is picked.
        editable.replace(start, maxOf(start + 1, mentionEnd), "@$name ")
        replacing = false
        peopleUserId?.let { mentionIds[name] = it }
    }

    fun cleanField() {
        mentionStart = -1
        // Leaves the text itself untouched and resets only the mention state.
        mentionIds.clear()
    }
}
