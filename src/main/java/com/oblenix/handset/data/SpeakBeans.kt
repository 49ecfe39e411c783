/*
 * Mutable record pairing spoken content with begin and end time strings.
 */
package com.oblenix.handset.data

data class SpeakBeans(
    var beginTime : String = "",
    var endTime : String = "",
    var content : String = "",
)
