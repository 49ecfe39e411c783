/*
 * Room entity for one student_table row per studentId, which is stored in column D_XKID. It holds
 * card and user ids, names, class and grade data, and display fields.
 */
package com.oblenix.handset.data.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The properties are var, so rows can be edited in place before being written back. The class and
 * grade fields are non-null, while the rest may be null.
 */
@Entity(tableName = "student_table")
data class StudentEntity(
    @PrimaryKey
    @ColumnInfo(name = "D_XKID")
    val studentId: String,
    @ColumnInfo(name = "ZW_KH")
    var cardNo: String? = "",
    @ColumnInfo(name = "U_XXID")
    var userId: String? = "",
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
