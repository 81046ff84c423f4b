@file:JvmName("ConnectedAppUtils")

package com.valrebex.networking2

import com.valrebex.networking2.enums.ConnectedAppType

/**
 * Extension function to get the [ConnectedAppType] from [ConnectedApp]'s [ConnectedApp.rawType].
 *
 * @return The mapped [ConnectedApp]'s [ConnectedApp.rawType] to [ConnectedAppType].
 */
val ConnectedApp.type: ConnectedAppType
    get() = ConnectedAppType.values()
        .firstOrNull { it.value == this.rawType } ?: ConnectedAppType.UNKNOWN
