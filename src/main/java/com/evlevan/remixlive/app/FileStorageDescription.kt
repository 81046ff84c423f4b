/*
 * Holds a storage root path, fixed once built, with a renamable display name.
 */
package com.evlevan.remixlive.app

data class FileStorageDescription(val rootPath: String, var friendlyName: String)
