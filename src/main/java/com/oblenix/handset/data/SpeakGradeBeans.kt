package com.oblenix.handset.data

/**
 * Groups a mutable list of SpeakBeans under one grade identifier string.
 */
data class SpeakGradeBeans(
    var grade_id: String,
    var list :MutableList<SpeakBeans>
)
