/*
 * Shows the song's sequence pool as a list with dividers and turns a row tap into navigation to
 * that pool's column. A view model scoped to this fragment supplies the pool infos through
 * LiveData, and the adapter shows them. A tap marks the row as selected. It then asks the
 * navigation delegate, if one is set, to open the column screen with the row's column index and
 * grid type. The recycler view must be found in onViewCreated before onActivityCreated wires it
 * up. The toolbar gets the pool logo and title but no menu items.
 */
package com.evlevan.remixlive.fragments

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.evlevan.common.objects.SamplesLibraryMenuItem
import com.evlevan.common.objects.SamplesLibrarySortItem
import com.evlevan.remixlive.R
import com.evlevan.remixlive.adapters.OnPoolInfoClickListener
import com.evlevan.remixlive.adapters.SongSequencePoolAdapter
import com.evlevan.remixlive.viewmodels.PoolInfo
import com.evlevan.remixlive.viewmodels.SongSequencePoolViewModel

class SongSequencePoolFragment : Fragment(R.layout.fragment_song_sequence_pool),
    CollectionDelegatedNavigation,
    SamplesLibraryToolbarCustomizerInterface {

    /**
     * Set from outside through setNavigationDelegate. While it is null, row taps still select a
     * row but navigate nowhere.
     */
    private var navigationDelegate: CollectionNavigationDelegate? = null

    override fun getNavigationDelegate(): CollectionNavigationDelegate? = navigationDelegate

    override fun setNavigationDelegate(delegate: CollectionNavigationDelegate?) {
        navigationDelegate = delegate
    }

    private var adapter: SongSequencePoolAdapter? = null

    lateinit var recyclerView: RecyclerView

    /**
     * Runs after onViewCreated, so recyclerView is already assigned here. Observing with
     * viewLifecycleOwner drops the observer when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Init adapter and start observing pool infos
        val poolClickListener = object : OnPoolInfoClickListener {
            override fun onPoolInfoClick(position: Int, poolInfo: PoolInfo) {
                adapter?.setSelectedIndex(position)
                val poolBundle = Bundle().apply {
                    putInt("pool_col_idx", poolInfo.colIdx)
                    putInt("pool_grid_type", poolInfo.gridType)
                }
                navigationDelegate?.onNavigateTo(
                    this@SongSequencePoolFragment,
                    R.id.fragment_container,
                    R.id.action_go_to_pool_column,
                    poolBundle
                )
            }
        }
        adapter = SongSequencePoolAdapter(poolClickListener)
        val poolViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(requireActivity().application)
        ).get(SongSequencePoolViewModel::class.java)
        poolViewModel.poolInfos.observe(viewLifecycleOwner, Observer {
            // Each list the LiveData emits is handed whole to the adapter.
            adapter?.setPoolInfos(it)
        })

        recyclerView.adapter = adapter
        val itemDecoration = DividerItemDecoration(activity, RecyclerView.VERTICAL)
        val divider: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.divider_library, null)
        // If the divider drawable cannot be resolved, no decoration is added at all, not even a
        // default divider.
        if (divider != null) {
            itemDecoration.setDrawable(divider)
            recyclerView.addItemDecoration(itemDecoration)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.pool_rv)
    }

    /**
     * Adds no global, single-selection or sort entries and leaves all three lists as the caller
     * passed them.
     */
    override fun fillMenuOptionItems(
        globalMenuItems: MutableList<SamplesLibraryMenuItem>,
        singleSelectionMenuItems: MutableList<SamplesLibraryMenuItem>,
        sortMenuItems: MutableList<SamplesLibrarySortItem>
    ) {
        // nothing to add
    }

    override fun onCustomizeToolbar(toolbar: Toolbar) {
        toolbar.apply {
            setLogo(R.drawable.vector_pool)
            setTitle(R.string.pool)
        }
    }
}
