package com.oblenix.handset.data.entity

/**
 * Class and grade fields default to "" and cannot be null; the name-like fields may be null.
 */
data class StudentEntity(
    val studentId: String,
    var name: String? = "",
    var listenName: String? = "",
    var classId: String = "",
    var className: String = "",
    var classAliase: String = "",
    var classListenName: String? = "",
    var gradeId: String = "",
    var nickName: String? = "",
    var aliase: String? = "",
    var headPic: String? = "",
    var padSetting: String? = ""
)
