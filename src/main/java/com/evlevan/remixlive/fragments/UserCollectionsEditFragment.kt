/*
 * Backs a dialog that lists the user's tag collections and lets the user link the selected samples
 * to them, create, rename, recolor, duplicate or delete collections. The sample IDs arrive in the
 * arguments; a loader built from them supplies a cursor that `onLoadFinished` hands to a lazily
 * created adapter. Row clicks and rename callbacks from that adapter return here and are turned
 * into content-provider calls on background coroutines. The UI is not edited directly after these
 * writes; each list change only shows up when the loader delivers a new cursor. One piece of
 * shared state, `userCollectionSelectedForColorPicker`, carries the row being recolored from the
 * row click to the color grid and is cleared when the picker closes.
 */
package com.evlevan.remixlive.fragments

import android.app.Dialog
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.evlevan.common.database.RemixLiveDatabaseHelper
import com.evlevan.common.objects.UserCollectionItem
import com.evlevan.common.utils.ColorUtils
import com.evlevan.remixlive.R
import com.evlevan.remixlive.adapters.OnTagNameChangedListener
import com.evlevan.remixlive.adapters.UserCollectionsEditAdapter
import com.evlevan.remixlive.databinding.FragmentUserCollectionsEditBinding
import com.evlevan.remixlive.loaders.UserCollectionsAttachedToSampleLoader

import eightbitlab.com.blurview.RenderScriptBlur

import java.lang.ref.WeakReference

import kotlin.random.Random

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UserCollectionsEditFragment : DialogFragment(), LoaderManager.LoaderCallbacks<Cursor>,
    OnTagNameChangedListener {


    /**
     * Holds the view binding once `onCreateView` has run; `binding` throws if it is read before
     * then.
     */
    private var _binding: FragmentUserCollectionsEditBinding? = null
    private val binding
        get() = _binding!!

    /**
     * Created on the first cursor in `onLoadFinished` and reused for every later cursor.
     */
    private var adapter: UserCollectionsEditAdapter? = null

    /**
     * IDs of the samples being tagged; these are written to or removed from the collection-sample
     * link table.
     */
    internal var sampleIDsSelected = longArrayOf()
    var importMode = false
        set(value) {
            field = value
        }

    /**
     * Weak so that it does not keep a dismissed popup alive; `onPause` uses it to close a popup
     * that is still showing.
     */
    private var displayedPopupOptionsRef: WeakReference<PopupMenu>? = null

    /**
     * Row whose color is being edited; it is set by a tap on a color swatch and read by
     * `onColorClick`, and it is null whenever the picker is hidden.
     */
    private var userCollectionSelectedForColorPicker: UserCollectionItem? = null

    /**
     * Built on each read, so the `temp` query parameter always matches the current `importMode`,
     * for example `...?temp=true` in import mode.
     */
    internal val userCollectionSamplesUri: Uri
        get() {
            return RemixLiveDatabaseHelper.UserCollectionSamples.CONTENT_URI.buildUpon()
                .appendQueryParameter("temp", importMode.toString())
                .build()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val argArray = arguments?.getLongArray("ids_array")
        // With no `ids_array` argument, the list holds a single -1 rather than being empty.
        sampleIDsSelected = argArray ?: longArrayOf(-1)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentUserCollectionsEditBinding.inflate(inflater, container, false)


        //setup recycler view
        binding.userCollectionRv.addItemDecoration(
            DividerItemDecoration(activity, DividerItemDecoration.VERTICAL).apply {
                // Divider color with alpha 0x19 over white.
                setDrawable(ColorDrawable(0x19ffffff))
            })

        //set listeners
        binding.editBtn.setOnClickListener {
            // The button's selected state doubles as the batch-edit flag, so the two cannot drift
            // apart.
            it.isSelected = !it.isSelected //toggle state
            adapter?.inBatchEditMode = it.isSelected

            // The bottom bar is hidden on every toggle; it reappears only when a row is selected
            // in batch mode.
            binding.bottomGroup.visibility = View.GONE

            val inputMethodManager =
                requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // With no window token there is no keyboard to hide, and the listener returns before
            // the label is updated.
            val windowToken = binding.editBtn.windowToken ?: return@setOnClickListener
            inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
            binding.editBtn.setText(if (it.isSelected) R.string.ok else R.string.edit_caps)
        }
        binding.closeBtn.setOnClickListener {
            dismissAllowingStateLoss()
        }
        binding.duplicateBtn.setOnClickListener {
            // The selected IDs are copied to an array before the selection is cleared, because the
            // provider work runs later on another thread.
            val idArray = adapter?.selectedUserCollections?.toLongArray()
            idArray?.let {
                onDuplicateElements(idArray)
                adapter?.clearSelection()
            }
        }
        binding.deleteBtn.setOnClickListener {
            val selectedUserCollectionIds = adapter?.selectedUserCollections
            selectedUserCollectionIds?.let {
                onDeleteElements(selectedUserCollectionIds.toLongArray())
                adapter?.clearSelection()
            }
        }
        setupColorChoice()
        setupBlurView()

        binding.newCollectionBtn.setOnClickListener {
            val contentResolver: ContentResolver = this.context?.contentResolver ?: return@setOnClickListener
            // The query and insert run off the main thread on a new scope; the new row appears
            // through the loader rather than through this code.
            CoroutineScope(Job() + Dispatchers.Default).launch {
                var rank = 0
                //If this is the first list, its rank would always be 0
                contentResolver.query(
                    RemixLiveDatabaseHelper.UserCollection.CONTENT_URI,
                    arrayOf("rank"),
                    null,
                    null,
                    "rank DESC "
                )?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        // Rows are sorted by rank from highest to lowest, so the first row has the
                        // highest rank; with ranks 0..4 the new list gets 5.
                        rank = cursor.getInt(0) + 1 // sets rank new list to last rank + 1
                    }
                }

                val baseName = "Tag"
                val extra = Bundle(2)

                extra.putString("table_name", "userCollection")
                extra.putString("column_name", "name")
                // Asks the provider for a suffix number that is free for this name in
                // `userCollection.name`; a null result becomes -1.
                val incrementFirstIndexTag: Int = contentResolver.call(
                    RemixLiveDatabaseHelper.UserCollection.CONTENT_URI,
                    "find_increment",
                    baseName,
                    extra
                )?.getInt("increment") ?: -1
                // Only a positive increment adds a suffix: 3 gives "Tag (3)", while 0 or -1 gives
                // plain "Tag".
                val name = if(incrementFirstIndexTag > 0) "$baseName ($incrementFirstIndexTag)" else baseName

                val userCollectionItemToAdd = ContentValues(3).apply {
                    // `nextInt(0, 15)` picks a palette index from 0 to 14 inclusive.
                    put("color", ColorUtils.getPadActiveColor(Random.nextInt(0, 15)))
                    put("name", name)
                    put("rank", rank)
                }
                contentResolver.insert(
                    RemixLiveDatabaseHelper.UserCollection.CONTENT_URI,
                    userCollectionItemToAdd
                )
            }
        }

        //show the tag list and hide the color picker
        binding.userCollectionTagListGroup.visibility=View.VISIBLE
        // Each new view starts on the tag list with the color picker closed, whatever state the
        // previous view was in.
        binding.userCollectionEditColorGroup.visibility=View.GONE


        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = AppCompatDialog(requireContext(), R.style.UserCollectionsEditDialog)
        val dialogWindow = dialog.window
        dialogWindow?.setGravity(Gravity.CENTER)

        return dialog
    }

    override fun onResume() {
        super.onResume()
        // A restart rather than an init, so the list is queried again every time the dialog
        // resumes, using the current `sampleIDsSelected` and `importMode`.
        LoaderManager.getInstance(this)
            .restartLoader(R.id.content_main, null, this)
    }

    /**
     * Creates the loader of the user collections attached to the selected samples.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        // The loader is given the sample IDs and the import flag at creation time, so later
        // changes to either only take effect after a restart.
        return UserCollectionsAttachedToSampleLoader(
            requireContext(),
            sampleIDsSelected,
            importMode
        )
    }

    /**
     * Creates the adapter on first load, then feeds it the new cursor and selection state.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        // The adapter is built and attached once; this fragment is its tag-rename listener and
        // row-click handler.
        val safeAdapter = adapter ?: UserCollectionsEditAdapter(requireContext(), this, cursor).also {
            adapter = it
            it.setOnItemClickListener(this::onRecyclerItemClick)
            binding.userCollectionRv.adapter = adapter
        }

        // The cursor is swapped before the totals and the link set are updated, so that the
        // adapter can compare each row against the selected sample count.
        safeAdapter.changeCursor(cursor)
        adapter?.setTotalSampleIdsSelected(sampleIDsSelected.size)
        // The cast assumes that every loader reaching this callback is the one created in
        // `onCreateLoader`.
        adapter?.setUserCollectionsContainingSamples(
            (loader as UserCollectionsAttachedToSampleLoader).userCollectionsContainingSamples
        )
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the adapter's cursor so that it holds no reference to a cursor the loader is about
        // to close.
        adapter?.changeCursor(null)
    }

    /**
     * Dispatches on the ID of the clicked child view: the color swatch opens the picker, the menu
     * button opens a popup, and the row itself either toggles selection or links the samples.
     */
    private fun onRecyclerItemClick(viewHolder: RecyclerView.ViewHolder, adapterPosition: Int, v: View?) {
        if(v == null){
            return
        }
        when(v.id){
            R.id.user_collection_color ->
            {
                //show color picker blur
                val cursor = adapter?.getCursorAtAdapterPosition(adapterPosition)
                cursor?.run{
                    // Reads the row into a `UserCollectionItem` so that the picker still has the
                    // ID and color after the cursor moves.
                    val id = getLong(getColumnIndex("_id"))
                    val name = getString(getColumnIndex("name"))
                    val color = getInt(getColumnIndex("color"))
                    userCollectionSelectedForColorPicker = UserCollectionItem(id,name, R.drawable.vector_tag, color)
                    showOrDismissColorBlur(true)
                }
            }
            R.id.item_menu_image_button -> {
                val popupOptions = PopupMenu(requireActivity(), v, Gravity.CENTER)
                val menuInflater = popupOptions.menuInflater
                menuInflater.inflate(R.menu.edit_user_collection_menu, popupOptions.menu)
                popupOptions.setOnMenuItemClickListener {
                    // Always reports the click as consumed, including for unhandled items.
                    onPopupMenuItemSelected(it, viewHolder, adapterPosition)
                    return@setOnMenuItemClickListener true
                }
                popupOptions.show()
                // Saved so that `onPause` can dismiss the popup while it is still showing.
                displayedPopupOptionsRef = WeakReference(popupOptions)
            }
            R.id.root_view -> {
                val actualViewHolder = viewHolder as UserCollectionsEditAdapter.ViewHolder? ?: return
                // True only when the click target is the row's own root view.
                val isSmallClick = v == actualViewHolder.binding.root

                val adapter = adapter
                // In batch edit mode a row click only toggles its membership in the adapter's
                // selection set and writes nothing to the database.
                if (isSmallClick && adapter != null && adapter.inBatchEditMode) {
                    val rowId = adapter.getItemId(adapterPosition)
                    val isAlreadySelected = adapter.selectedUserCollections?.contains(rowId) == true

                    if (isAlreadySelected) {
                        adapter.selectedUserCollections?.remove(rowId)
                        actualViewHolder.binding.root.isSelected = false
                    } else {
                        adapter.selectedUserCollections?.add(adapter.getItemId(adapterPosition))
                        actualViewHolder.binding.root.isSelected = true
                    }
                    // The checkbox mirrors the row's selected state.
                    actualViewHolder.binding.checkboxSelect.isSelected = actualViewHolder.binding.root.isSelected

                    val nbSelected = adapter.selectedUserCollections?.size ?: 0
                    // The duplicate/delete bar is shown only while at least one row is selected.
                    binding.bottomGroup.visibility = if(nbSelected <= 0) View.GONE else View.VISIBLE
                } else {
                    //link or unlink the selected samples to this user collection
                    val areAllSamplesContainedInUserCollection = (adapter?.areAllSamplesLinkedToUserCollectionAt(adapterPosition) == true)
                    val userCollectionId = adapter?.getItemId(adapterPosition)

                    val contentResolver: ContentResolver = context?.contentResolver ?: return
                    CoroutineScope(Job() + Dispatchers.Default).launch {
                        if (!areAllSamplesContainedInUserCollection) {
                            // Builds one link row per sample for a single `bulkInsert`; samples
                            // that are already linked are included too.
                            val valuesArray = sampleIDsSelected.map { sampleIdToLink ->
                                ContentValues(2).apply {
                                    put("sampleId", sampleIdToLink)
                                    put("userCollectionId", userCollectionId)
                                }
                            }.toTypedArray()
                            contentResolver.bulkInsert(
                                userCollectionSamplesUri,
                                valuesArray
                                )
                        } else {
                            // Builds an IN list; for samples 4 and 9 the text goes "(4, 9, " to
                            // "(4, 9 " once the last comma is removed, then to "(4, 9 )".
                            val selectedParenthesis = StringBuilder("(")
                            sampleIDsSelected.forEach { selectedParenthesis.append("$it, ") }
                            selectedParenthesis.delete(
                                selectedParenthesis.length - 2,
                                selectedParenthesis.length - 1
                            )
                            selectedParenthesis.append(")")
                            // Only the collection ID is passed as a bound argument; the sample IDs
                            // are numbers placed directly into the SQL text.
                            contentResolver.delete(
                                userCollectionSamplesUri,
                                "sampleId in $selectedParenthesis AND userCollectionId = ?",
                                arrayOf(userCollectionId.toString())
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Duplication is done entirely by the provider's `duplicate_user_collection` call, which
     * receives the IDs under the same `ids_array` key that this fragment reads its arguments from.
     */
    private fun onDuplicateElements(ids: LongArray) {
        // An empty array returns here before any provider call is made.
        if(ids.isEmpty()) return
        val contentResolver: ContentResolver = this.context?.contentResolver ?: return

        val extras = Bundle(1).apply {
            putLongArray("ids_array", ids)
        }

        CoroutineScope(Job() + Dispatchers.Default).launch {
            contentResolver.call(
                RemixLiveDatabaseHelper.UserCollection.CONTENT_URI,
                "duplicate_user_collection",
                null,
                extras
            )
        }
    }


    /**
     * Deletes collection rows by ID using an inline IN list; the removal of any link rows is left
     * to the provider.
     */
    private fun onDeleteElements(ids: LongArray) {
        if(ids.isEmpty()) return
        val contentResolver: ContentResolver = this.context?.contentResolver ?: return

        val selectedParenthesis = StringBuilder("(")
        ids.forEach { id: Long -> selectedParenthesis.append("${id}, ") }
        // Removes only the trailing comma: [2, 5] gives "(2, 5, ", then "(2, 5 ", then "(2, 5 )".
        selectedParenthesis.delete(selectedParenthesis.length - 2, selectedParenthesis.length - 1)
        selectedParenthesis.append(")")

        CoroutineScope(Job() + Dispatchers.Default).launch {
            contentResolver.delete(
                RemixLiveDatabaseHelper.UserCollection.CONTENT_URI,
                "_id IN $selectedParenthesis",
                null
            )
        }

    }

    private fun onPopupMenuItemSelected(item: MenuItem, viewHolder: RecyclerView.ViewHolder, adapterPosition: Int) {
        // Single-row menu actions go through the same paths as batch actions by wrapping the row
        // ID in a one-element array.
        val ids = adapter?.getItemId(adapterPosition) ?: return
        when (item.itemId) {
            R.id.action_duplicate -> {
                onDuplicateElements(longArrayOf(ids))
            }
            R.id.action_delete -> {
                onDeleteElements(longArrayOf(ids))
            }
            else -> { }
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes a popup left open so that it does not outlive the paused dialog.
        displayedPopupOptionsRef?.get()?.dismiss()
    }

    /**
     * Adds one swatch per palette color to `colorGrid`; each swatch's tag is its palette index,
     * and `showOrDismissColorBlur` and `onColorClick` both read that tag.
     */
    fun setupColorChoice() {
        val nbColors = ColorUtils.getNumColors()
        for (i in 0 until nbColors) {
            val colorButton = View(context)
            val colorOnResource = ResourcesCompat.getDrawable(
                resources,
                R.drawable.color_chooser_on, null
            ) as GradientDrawable

            val colorOffResource = ResourcesCompat.getDrawable(
                resources, R.drawable.color_chooser_off, null
            ) as GradientDrawable
            (colorOffResource.mutate() as GradientDrawable).setColor(ColorUtils.getPadActiveColor(i))

            // `mutate()` returns the same instance here, so `colorOnResource` is the drawable that
            // gets tinted and is later added for the selected state.
            val wrappedColorOnDrawable: Drawable = colorOnResource.mutate()
            (wrappedColorOnDrawable as GradientDrawable).setColor(
                ColorUtils.getPadActiveColor(i)
            )

            val colorStateList = StateListDrawable()
            // The selected state is added first because a `StateListDrawable` uses the first
            // matching entry, and the empty state set added after it matches every state.
            colorStateList.addState(
                intArrayOf(android.R.attr.state_selected),
                colorOnResource
            )
            colorStateList.addState(IntArray(0), colorOffResource)

            colorButton.background = colorStateList

            binding.colorGrid.addView(
                colorButton,
                ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            // Holds the palette index that is compared with `getColorIDForColor` when the picker
            // opens.
            colorButton.tag = i
            colorButton.setOnClickListener(this::onColorClick)
        }
    }

    private fun setupBlurView() {
        //set up blur stuff
        val windowBackground: Drawable? = requireActivity().window.decorView
            .background
        // The blur samples the root layout and uses the window background behind it.
        binding.colorChoiceBlur
            .setupWith(binding.root as ViewGroup)
            .windowBackground(windowBackground)
            .setHasFixedTransformationMatrix(true) // Or false if it's in a scrolling container or the root drawable type has changed between draw calls.
            .blurAlgorithm(RenderScriptBlur(activity))
            .blurRadius(15f)

        // Tapping outside the swatches closes the picker without changing the color.
        binding.colorChoiceBlur.setOnClickListener { _ ->
            showOrDismissColorBlur(false)
        }
    }

    private fun showOrDismissColorBlur(show: Boolean) {
        if (show) {
            // Nothing is shown unless a row was stored first; with no stored row this branch
            // returns without changing visibility.
            val color: Int = userCollectionSelectedForColorPicker?.color ?: return
            val colorId = ColorUtils.getColorIDForColor(color)
            //select proper color
            for (child in binding.colorGrid.children) {
                // Marks only the swatch whose palette index matches the row's current color, so
                // the grid opens showing the existing choice.
                child.isSelected = (child.tag as Int) == colorId
            }
            // Animates the picker group appearing inside the root layout.
            TransitionManager.beginDelayedTransition(binding.root as ViewGroup)
            binding.userCollectionEditColorGroup.visibility = View.VISIBLE
        } else {
            TransitionManager.beginDelayedTransition(binding.root as ViewGroup)
            binding.userCollectionEditColorGroup.visibility = View.GONE
            // Clearing the row here means a later swatch click with the picker closed cannot
            // update any row.
            userCollectionSelectedForColorPicker = null
        }
    }

    private fun onColorClick(viewClicked: View) {
        // Ignores clicks once the view lifecycle has fallen below CREATED.
        if (!viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return
        }

        // Tapping the color that is already chosen leaves the row unchanged and keeps the picker
        // open.
        if (viewClicked.isSelected) return

        // Swatches are cleared and the new one is marked before the write, so the choice shows at
        // once while the update runs in the background.
        userCollectionSelectedForColorPicker?.let { userCollection ->
            for (child in binding.colorGrid.children) {
                child.isSelected = false
            }
            viewClicked.isSelected = true

            val colorId = viewClicked.tag as Int
            // The stored value is the palette color for the swatch index, not the index itself.
            val color = ColorUtils.getPadActiveColor(colorId)

            val contentResolver = requireContext().contentResolver
            CoroutineScope(Job() + Dispatchers.Default).launch {
                val values = ContentValues().apply {
                    put("color", color)
                }
                contentResolver.update(
                    RemixLiveDatabaseHelper.UserCollection.CONTENT_URI,
                    values,
                    "_id =? ",
                    arrayOf(userCollection.id.toString())
                )
            }
        }

        // Runs even when no row was stored, so any click that passes the checks above closes the
        // picker.
        showOrDismissColorBlur(false)
    }

    override fun onTagNameChanged(viewHolder: UserCollectionsEditAdapter.ViewHolder, position: Int, name: String) {
        // The adapter can call this after the view is gone, so it returns before touching the
        // cursor or the context.
        if (!viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
            return
        }

        // Reads the row's current values to compare them with the edited text.
        val userCollectionCursor = adapter?.getCursorAtAdapterPosition(position) ?: return
        val contentResolver: ContentResolver = requireContext().contentResolver
        val currentlySelectedUserCollectionItem =
            userCollectionCursor.let { cursor: Cursor ->
                val id = cursor.getLong(cursor.getColumnIndex("_id"))
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val color = cursor.getInt(cursor.getColumnIndex("color"))

                UserCollectionItem(id, name, R.drawable.vector_tag, color)
            }
        // An unchanged name returns here with no provider call and no update.
        if(currentlySelectedUserCollectionItem.name == name) return

        CoroutineScope(Job() + Dispatchers.Default).launch {
            val extra = Bundle(2)

            extra.putString("table_name", "userCollection")
            extra.putString("column_name", "name")
            // The edited name goes through the same increment lookup as new tags, so renaming to a
            // name already in use can give "Drums (1)" when the provider returns 1.
            val incrementFirstIndexTag: Int = contentResolver.call(
                RemixLiveDatabaseHelper.UserCollection.CONTENT_URI,
                "find_increment",
                name,
                extra
            )?.getInt("increment") ?: -1
            val finalName = if(incrementFirstIndexTag > 0) "$name ($incrementFirstIndexTag)" else name

            val userCollectionItemToUpdate = ContentValues(1).apply {
                put("name",finalName)
            }
            // The update is keyed on the row ID taken from the cursor before the coroutine
            // started, so later cursor changes do not affect which row is renamed.
            contentResolver.update(
                RemixLiveDatabaseHelper.UserCollection.CONTENT_URI,
                userCollectionItemToUpdate,
                "_id =? ",
                arrayOf(currentlySelectedUserCollectionItem.id.toString())
            )
        }

    }
}
