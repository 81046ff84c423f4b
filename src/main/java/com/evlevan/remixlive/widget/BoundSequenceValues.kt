package com.evlevan.remixlive.widget

/**
 * The song values a timeline view draws against.
 */
interface BoundSequenceValues {
    var transportProgress: Float
    var numBeats: Int
    var bpm: Float
}
