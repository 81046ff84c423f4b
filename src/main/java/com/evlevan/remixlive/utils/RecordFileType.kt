package com.evlevan.remixlive.utils

/**
 * The files of a recording, stored by ordinal in the recording's file map.
 */
enum class RecordFileType {
    RecordFileMaster,
    RecordFileStems
}
