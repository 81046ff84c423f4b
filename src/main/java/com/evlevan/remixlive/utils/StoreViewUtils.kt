package com.evlevan.remixlive.utils

import com.evlevan.remixlive.loaders.InAppLoader

/**
 * The store catalogue last delivered by InAppLoader to a store screen, kept so that the details
 * screens can suggest other packs from it. Null until a store has loaded.
 */
@JvmField
var LAST_STORE_WRAPPER: InAppLoader.StoreObjectsWrapper? = null
