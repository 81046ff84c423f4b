@file:JvmName("ConnectedAppUtils")

package com.vimeo.networking2

import com.vimeo.networking2.enums.ConnectedAppType

/**
 * Extension function to get the [ConnectedAppType] from [ConnectedApp]'s [ConnectedApp.rawType].
 *
 * @return The mapped [ConnectedApp]'s [ConnectedApp.rawType] to [ConnectedAppType].
 */
val ConnectedApp.type: ConnectedAppType
    get() = ConnectedAppType.values()
        .firstOrNull { it.value == this.rawType } ?: ConnectedAppType.UNKNOWN
