package com.evlevan.remixlive.compose.views.store

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentContainerView
import com.evlevan.common.objects.InAppDesc
import com.evlevan.remixlive.databinding.StoreLayoutBinding
import com.evlevan.remixlive.fragments.RemixliveMainPackStoreFragment
import com.evlevan.remixlive.loaders.InAppLoader

/** The container of the store fragment. */
val StoreLayoutBinding.storeView: FragmentContainerView
    get() = mainContainer

/**
 * StoreScreen's calls on its storeView: they reach the store fragment that the container holds,
 * as StoreBindingFactory and StoreFilterUpdate do.
 */
fun FragmentContainerView.setup(
    onStoreLoaded: (InAppLoader.StoreObjectsWrapper) -> Unit,
    focus: String?,
    openAfterFocus: Boolean?
) {
    val fragment = getFragment<RemixliveMainPackStoreFragment>()
    fragment.setOnStoreLoaded(onStoreLoaded)
    fragment.setFocusDeepLink(focus, openAfterFocus)
}

fun FragmentContainerView.setPacks(currentPacksList: List<InAppDesc>, arePacksFiltered: Boolean) {
    getFragment<RemixliveMainPackStoreFragment?>()?.setFilteredPacksFromOtherSource(currentPacksList, arePacksFiltered)
}

/**
 * HomeTopBar in the form StoreScreen calls it: an icon before the title, an optional back button,
 * and the bar's actions.
 */
@Composable
fun HomeTopBar(
    modifier: Modifier,
    title: String,
    icon: @Composable () -> Unit,
    onBackClick: (() -> Unit)?,
    content: @Composable RowScope.() -> Unit,
    onDismissHome: () -> Unit
) {
    com.evlevan.remixlive.compose.components.home.HomeTopBar(
        modifier = modifier,
        title = title,
        beforeTitleContent = icon,
        navigationIcon = onBackClick?.let { onClick ->
            {
                IconButton(onClick = onClick) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
            }
        },
        actions = content,
        onDismissHome = onDismissHome
    )
}
