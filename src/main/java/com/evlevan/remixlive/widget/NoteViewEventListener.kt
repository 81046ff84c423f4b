/*
 * Callbacks for a note view's click, finished edit, move, and start or end extension; the three
 * drag callbacks also get the pixel delta and the touch's rawX.
 */
package com.evlevan.remixlive.widget

/**
 * Touches on the song's note views, as SongSequenceMainContainer reports them.
 */
interface NoteViewEventListener {
    fun noteViewClicked(noteView: SongSequenceNoteViewBase)
    fun onNoteEditFinalized(noteView: SongSequenceNoteViewBase)
    fun onNoteViewMoved(noteView: SongSequenceNoteViewBase, deltaPix: Int, rawX: Float)
    fun onNoteViewStartExtend(noteView: SongSequenceNoteViewBase, deltaPix: Int, rawX: Float)
    fun onNoteViewEndExtend(noteView: SongSequenceNoteViewBase, deltaPix: Int, rawX: Float)
}
