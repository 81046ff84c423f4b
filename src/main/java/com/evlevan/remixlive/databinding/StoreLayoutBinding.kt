package com.evlevan.remixlive.databinding

/**
 * The store tab's layout under the name StoreScreen gives it: compose_store_fragment, whose one
 * view, the container of the embedded RemixliveMainPackStoreFragment, StoreScreen calls its
 * storeView (see compose.views.store.StoreView).
 */
typealias StoreLayoutBinding = ComposeStoreFragmentBinding
