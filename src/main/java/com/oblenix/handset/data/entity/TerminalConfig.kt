/*
 * Plain data class, not a Room entity, that holds terminal settings.
 */
package com.oblenix.handset.data.entity

/**
 * Each field has a default, such as a 07:00–19:00 work window, a waitTime of 30 and a volume of
 * 80.
 */
data class TerminalConfig(
    var workBeginTime: String = "07:00",
    var workEndTime: String = "19:00",
    var waitTime: Int = 30,
    var soundType: Int = 0,
    var soundSpeed: Float = 1.0f,
    var volume: Int = 80,
    var schoolId: String = "",
    var schoolName: String = "",
    var songType: Int = 0,
    var runByAll: String? = "",
    var runByGrade: String? = "",
    var runTeacherJson: String? = "",
    var padName: String = "手持机",
    var picOration: Float = 270f
)
