package com.evlevan.remixlive.fragments

import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.evlevan.common.controllers.PackController
import com.evlevan.common.database.RemixLiveDatabaseHelper.Packs
import com.evlevan.common.objects.PackWrapperInfo
import com.evlevan.remixlive.app.HomeActivity
import com.evlevan.remixlive.compose.components.home.CurrentSort

/**
 * The user's projects from the provider, sorted and searched as the projects tab says. Tapping a
 * project loads it through PackController and dismisses the home.
 */
class SamplePackFragment : Fragment() {
    private var currentSort = CurrentSort("dateLastOpened", true)
    private var searchQuery = ""
    private val projects = mutableListOf<PackWrapperInfo>()
    private var adapter: ArrayAdapter<String>? = null
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) = reload()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(requireContext())
        adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1).also { list.adapter = it }
        list.setOnItemClickListener { _, _, position, _ -> openProject(projects[position]) }
        return list
    }

    override fun onStart() {
        super.onStart()
        requireContext().contentResolver.registerContentObserver(Packs.CONTENT_URI, true, observer)
        reload()
    }

    override fun onStop() {
        requireContext().contentResolver.unregisterContentObserver(observer)
        super.onStop()
    }

    fun sortProjects(sort: CurrentSort) {
        if (sort == currentSort) return
        currentSort = sort
        reload()
    }

    fun onSearchQueryChanged(query: String) {
        if (query == searchQuery) return
        searchQuery = query
        reload()
    }

    private fun reload() {
        val adapter = adapter ?: return
        val order = currentSort.criteriaName + if (currentSort.isDescending) " DESC" else ""
        projects.clear()
        requireContext().contentResolver.query(
            Packs.CONTENT_URI, null, "isUser = 1 AND name LIKE ?", arrayOf("%$searchQuery%"), order
        )?.use { while (it.moveToNext()) projects.add(PackWrapperInfo(it)) }
        adapter.clear()
        adapter.addAll(projects.map { it.name })
    }

    private fun openProject(project: PackWrapperInfo) {
        PackController.instance?.loadPack(project.packId, false, null)
        (activity as? HomeActivity)?.onDismissHome()
    }
}
